/*
 * Exercises MainActivity as AppHost.launch opens it: the four tab pages and their contents, the
 * drawer items, the toolbar's search and account buttons, the update dialog driven by the fake
 * server's version record, and tabs in a right-to-left locale. Expected page contents come from
 * AppHost.SERVER's data, filtered by titles(), and a page passes once any one expected title
 * appears among its view's texts. Started screens are read from the activity shadow's queue of
 * started intents, so each click that starts something is followed by its own read before the next
 * click.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import app.adapter.FragmentTabsAdapter;
import app.bazaar.list.MediaFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** The start, from the launcher through LaunchActivity to MainActivity, with its drawer and update check (push routing: NotificationTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /** G keeps the session across tests: each starts logged out. */
    @Before
    public void logout() {
        G.getUserHelper().logout();
    }

    /**
     * Gathers the "title" of every object in the named server list that passes the filter; equal
     * titles collapse into one entry of the set.
     */
    private static Set<String> titles(String list, Predicate<JsonObject> which) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray(list)) {
            if (which.test(e.getAsJsonObject())) out.add(e.getAsJsonObject().get("title").getAsString());
        }
        return out;
    }

    /**
     * A fragment whose view is not created yet gives null here, which counts as not shown, so the
     * polling caller keeps waiting instead of failing.
     */
    private static boolean shows(View root, Set<String> any) {
        return root != null && AppHost.texts(root).stream().anyMatch(any::contains);
    }

    /**
     * Fires the menu item's action directly, without opening the drawer, then returns the intent
     * it started, or null if it started nothing.
     */
    private static Intent drawerItem(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigation_drawer);
        nav.getMenu().performIdentifierAction(id, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsFourTabsWithIconsTitlesAndTheServersItems() {
        MainActivity main = AppHost.launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        List<Set<String>> items = new ArrayList<>();
        items.add(titles("posts", p -> true));
        items.add(titles("categories", c -> true));
        // The third tab is expected to list the posts whose type is anything other than "post".
        items.add(titles("posts", p -> !p.get("type").getAsString().equals("post")));
        items.add(titles("ads", a -> true));
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            // Each tab uses a custom TextView; index 1 of getCompoundDrawablesRelative is the top
            // drawable, so the icon is expected above the title.
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(adapter.getPageTitle(i), tab.getText().toString());
            assertNotNull(tab.getCompoundDrawablesRelative()[1]);
            // The page is selected before waiting because the pager creates fragment views only
            // for the current page and its neighbours.
            pager.setCurrentItem(i);
            int page = i;
            AppHost.waitForFrames(() -> shows(adapter.getItem(page).getView(), items.get(page)));
        }
    }

    @Test
    public void drawerOpensThePolicyAndSharesTheApp() {
        // about, settings and contact open from the drawer in AboutContactTest and SettingTest;
        // the account items in UserManageTest; logout in UserViewTest
        MainActivity main = AppHost.launch();
        // The policy page is opened as the data of the started intent; endsWith allows anything in
        // front of the link.
        assertTrue(drawerItem(main, R.id.nav_policy).getDataString().endsWith("https://www.citynews.example/policy"));
        // Sharing starts a chooser, and the real ACTION_SEND intent travels wrapped in its
        // EXTRA_INTENT.
        Intent share = drawerItem(main, R.id.nav_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));

        // the toolbar's navigation button opens the drawer (the drawer settles as frames are drawn)
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The navigation button has no id here, so it is found as the ImageButton whose drawable
        // is the toolbar's navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) child.performClick();
        }
        AppHost.waitForFrames(() -> {
            // computeScroll advances the drawer's slide on each frame, so isDrawerOpen can become
            // true within the wait.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void updateDialogFollowsTheServersVersion() {
        // forced: download opens the link, exit closes the app; optional: exit only closes the dialog; not newer: nothing shows
        JsonObject version = AppHost.SERVER.data().getAsJsonObject("version");
        // The fixture's version object is edited in place and stays shared with later tests, so a
        // deep copy is kept and written back in the finally block.
        JsonObject seed = version.deepCopy();
        try {
            // With version 31 and force 1 the test expects the forced dialog, whose content text
            // is set.
            version.addProperty("version", 31);
            version.addProperty("force", 1);
            MainActivity main = AppHost.launch();
            SweetAlertDialog forced = updateDialog();
            assertNotNull(forced.getContentText());
            forced.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            // The download button starts a chooser whose wrapped intent has the server's link as
            // its data.
            Intent download = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(version.get("link").getAsString(), download.getDataString());
            // Resetting clears the latest dialog, so updateDialog waits for the next launch's
            // dialog instead of returning the old one.
            ShadowDialog.reset();
            MainActivity exit = AppHost.launch();
            updateDialog().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            assertTrue(exit.isFinishing());

            version.addProperty("force", 0);
            ShadowDialog.reset();
            MainActivity optional = AppHost.launch();
            SweetAlertDialog dialog = updateDialog();
            // The optional dialog has no content text, and its cancel button leaves the activity
            // running, unlike the forced one.
            assertNull(dialog.getContentText());
            dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            assertFalse(optional.isFinishing());

            // With the seeded version back in place the app must show nothing; waitForAnswers lets
            // the version request finish first so the null check is meaningful.
            version.add("version", seed.get("version"));
            ShadowDialog.reset();
            AppHost.launch();
            AppHost.waitForAnswers();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Writes every seeded key back, so version and force are restored even when an
            // assertion above failed.
            for (String key : seed.keySet()) version.add(key, seed.get(key));
        }
    }

    private static SweetAlertDialog updateDialog() {
        // Polls until a SweetAlertDialog is the latest dialog, then also requires that it is
        // showing.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void toolbarSearchFollowsTheTabAndAccountOpensProfileOrLogin() {
        MainActivity main = AppHost.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        View search = main.findViewById(R.id.search_btn);
        search.performClick();
        // Search depends on the selected page: page 0 sends type "all", page 2 sends
        // "media_and_gallery" to SearchActivity, and page 3 opens SearchBazaarActivity instead.
        assertEquals("all", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        pager.setCurrentItem(2);
        search.performClick();
        Intent media = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("media_and_gallery", media.getStringExtra("type"));
        pager.setCurrentItem(3);
        search.performClick();
        assertEquals(SearchBazaarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View account = main.findViewById(R.id.account_btn);
        account.performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logged out, the account button opens login; once AppHost.logIn returns the new user's
        // id, the same button opens UserViewActivity with that id as user_id.
        String id = AppHost.logIn("09120000001");
        account.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id, profile.getStringExtra("user_id"));
    }

    @Test
    public void rightToLeftTabsTakeAPageAddedLater() {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the Persian default used for a right-to-left layout is
        // restored in finally.
        Locale.setDefault(new Locale("fa"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The activity is built directly rather than through AppHost.launch; idling the main
            // looper runs the work it posted during setup.
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = main.findViewById(R.id.view_pager);
            FragmentTabsAdapter adapter = (FragmentTabsAdapter) pager.getAdapter();
            // A fifth page added after setup must reach the tabs through notifyDataSetChanged and
            // an idle, giving five tabs and letting the pager settle on index 4.
            adapter.addFragment(new MediaFragment(), "ویدیو");
            adapter.notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
            pager.setCurrentItem(4);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, pager.getCurrentItem());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
