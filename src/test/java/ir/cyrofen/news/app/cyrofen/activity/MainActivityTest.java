package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.firebase.service.MyFirebaseMessagingService;
import testsupport.AppHost;

/** Jobs 1, 3, 4 and 5 of issue 9 and the push routing, from the launcher through LaunchActivity to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule endActivities = AppHost.endActivitiesAfterTest();

    @BeforeClass
    public static void server() {
        AppHost.start();
    }

    @After
    public void logout() {
        G.getUserHelper().logout();
    }

    private static MainActivity start() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return AppHost.next(launch);
    }

    private static String login() {
        return AppHost.logIn("09120000001");
    }

    /** Starts the screen of an intent the app started, as Android would. */
    private static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> titles(String list, Predicate<JsonObject> which) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray(list)) {
            if (which.test(e.getAsJsonObject())) out.add(e.getAsJsonObject().get("title").getAsString());
        }
        return out;
    }

    private static boolean shows(View root, Set<String> any) {
        List<String> texts = new ArrayList<>();
        if (root != null) AppHost.texts(root, texts);
        return texts.stream().anyMatch(any::contains);
    }

    private static Intent drawerItem(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigation_drawer);
        nav.getMenu().performIdentifierAction(id, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsFourTabsWithIconsTitlesAndTheServersItems() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        List<Set<String>> items = new ArrayList<>();
        items.add(titles("posts", p -> true));
        items.add(titles("categories", c -> true));
        items.add(titles("posts", p -> !p.get("type").getAsString().equals("post")));
        items.add(titles("ads", a -> true));
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(adapter.getPageTitle(i), tab.getText().toString());
            assertNotNull(tab.getCompoundDrawablesRelative()[1]);
            pager.setCurrentItem(i);
            int page = i;
            AppHost.waitForFrames(() -> shows(adapter.getItem(page).getView(), items.get(page)));
        }
    }

    @Test
    public void drawerOpensAboutSettingsContactPolicyAndSharesTheApp() {
        MainActivity main = start();
        assertEquals(AboutActivity.class, open(drawerItem(main, R.id.nav_about)).getClass());
        assertEquals(SettingActivity.class, open(drawerItem(main, R.id.nav_settings)).getClass());
        assertEquals(ContactActivity.class, open(drawerItem(main, R.id.nav_contact)).getClass());
        assertTrue(drawerItem(main, R.id.nav_policy).getDataString().endsWith("https://www.citynews.example/policy"));
        Intent share = drawerItem(main, R.id.nav_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));

        // the toolbar's navigation button opens the drawer (the drawer settles as frames are drawn)
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) child.performClick();
        }
        AppHost.waitForFrames(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(main.isFinishing());
    }

    @Test
    public void accountItemsOpenTheirTabWhenLoggedInAndTheLoginScreenWhenNot() {
        int[] ids = {R.id.nav_comments, R.id.nav_ads, R.id.nav_messages, R.id.nav_images};
        String[] tabs = {"نظرات", "آگهی های ارسالی", "پیام مردمی", "تصاویر ارسالی"};
        MainActivity main = start();
        for (int id : ids) {
            assertEquals(UserLoginActivity.class.getName(), drawerItem(main, id).getComponent().getClassName());
        }
        login();
        for (int i = 0; i < ids.length; i++) {
            Activity manage = open(drawerItem(main, ids[i]));
            assertEquals(UserManageActivity.class, manage.getClass());
            List<String> texts = new ArrayList<>();
            AppHost.texts(manage.getWindow().getDecorView(), texts);
            assertTrue(texts.toString(), texts.contains(tabs[i]));
        }
    }

    @Test
    public void logoutClearsTheSessionAndTheHeaderShowsLoggedOut() {
        login();
        MainActivity main = start();
        View header = ((NavigationView) main.findViewById(R.id.navigation_drawer)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.phone).getVisibility());
        header.findViewById(R.id.exit_layout).performClick();
        assertFalse(G.getUserHelper().isLoggedIn());
        assertNull(G.getUserHelper().getUserId());
        assertEquals(View.VISIBLE, header.findViewById(R.id.login_signup_btn).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.exit_layout).getVisibility());
    }

    @Test
    public void newerServerVersionShowsTheForcedUpdateDialog() {
        JsonObject version = AppHost.SERVER.data().getAsJsonObject("version");
        version.addProperty("version", 31);
        version.addProperty("force", 1);
        try {
            MainActivity main = start();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.getContentText());
            dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            Intent download = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(version.get("link").getAsString(), download.getDataString());
        } finally {
            version.addProperty("version", 30);
            version.addProperty("force", 0);
        }
    }

    @Test
    public void updateRules() {
        // forced: exit closes the app; optional: exit only closes the dialog; not newer: nothing shows
        JsonObject version = AppHost.SERVER.data().getAsJsonObject("version");
        try {
            version.addProperty("version", 31);
            version.addProperty("force", 1);
            MainActivity forced = start();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            assertTrue(forced.isFinishing());

            ShadowDialog.reset();
            version.addProperty("force", 0);
            MainActivity optional = start();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertNull(dialog.getContentText());
            dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            assertFalse(optional.isFinishing());

            ShadowDialog.reset();
            version.addProperty("version", 30);
            MainActivity current = start();
            AppHost.waitFor(() -> shows(current.getWindow().getDecorView(), titles("posts", p -> true)));
            long until = System.currentTimeMillis() + 1000;
            AppHost.waitFor(() -> System.currentTimeMillis() > until);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            version.addProperty("version", 30);
            version.addProperty("force", 0);
        }
    }

    @Test
    public void toolbarSearchFollowsTheTabAndAccountOpensProfileOrLogin() {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.view_pager);
        View search = main.findViewById(R.id.search_btn);
        search.performClick();
        assertEquals("all", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        pager.setCurrentItem(2);
        search.performClick();
        Intent media = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("media_and_gallery", media.getStringExtra("type"));
        pager.setCurrentItem(3);
        search.performClick();
        assertEquals(SearchBazaarActivity.class, AppHost.next(main).getClass());

        View account = main.findViewById(R.id.account_btn);
        account.performClick();
        assertEquals(UserLoginActivity.class, AppHost.next(main).getClass());
        String id = login();
        account.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id, profile.getStringExtra("user_id"));
    }

    @Test
    public void pushMessagesAreRoutedByTheirAction() {
        Intent post = openPush("PostActivity", "3", "null");
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("3", post.getStringExtra("news_id"));
        Intent ad = openPush("BazaarPostActivity", "2", "null");
        assertEquals(BazaarPostActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("2", ad.getStringExtra("news_id"));
        Intent url = openPush("ActionUrl", "null", "www.example.org/a");
        assertEquals("http://www.example.org/a", ((Intent) url.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** A push message through the app's messaging service; its notification's tap starts MainActivity, which routes it. */
    private static Intent openPush(String action, String newsId, String url) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "t").addData("message", "m")
                .addData("action", action).addData("news_id", newsId).addData("url", url).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        manager.cancelAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(action.equals("ActionUrl"), main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }
}
