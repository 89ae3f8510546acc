/*
 * Checks the profile screen in two cases: the logged-in user's own profile, reached from the main
 * screen's account button, and another user's profile, opened with a user_id extra. It also checks
 * that logging out from the drawer header resets the session and the screens that depend on it.
 * profileOf waits until the main coordinator layout is visible, so texts are read only after the
 * profile has loaded. Profile fields and images are written straight to the server with
 * AppHost.post before any screen is built.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Viewing a profile, and logging out (also from the drawer). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class UserViewTest extends AppTest {

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String text(UserViewActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The profile as the comment and message lists open it: with the author's user_id. */
    private static UserViewActivity profileOf(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserViewActivity.class).putExtra("user_id", userId);
        UserViewActivity view = Robolectric.buildActivity(UserViewActivity.class, intent).setup().get();
        AppHost.waitFor(() -> view.findViewById(R.id.coordinator_layout_main).getVisibility() == View.VISIBLE);
        return view;
    }

    @Test
    public void myProfileFromTheAccountButtonShowsDetailsImagesAndEdit() {
        String id = AppHost.logIn("09121233001");
        AppHost.post("/app-api/user/updateUser", "user_id=" + id + "&name=" + enc("نگار") + "&biography=" + enc("معلم")
                + "&gender=1&birthday=1370/1/2&city=" + enc("زرند"));
        // Exactly two images are posted, which is the count the list wait below expects.
        for (String d : new String[]{"یک", "دو"})
            AppHost.post("/app-api/images/setImageUploaed", "user_id=" + id + "&image=" + d + ".jpg&description=" + enc(d));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.account_btn).performClick();
        UserViewActivity view = AppHost.next(main);
        RecyclerView images = view.findViewById(R.id.recycler_view);
        // The adapter and both image rows arrive after the screen is built, so both are awaited.
        AppHost.waitFor(() -> images.getAdapter() != null && images.getChildCount() == 2);

        assertEquals("نگار", text(view, R.id.name));
        assertEquals("معلم", text(view, R.id.biography));
        assertEquals("جنسیت: خانم", text(view, R.id.gender));
        assertEquals("تاریخ تولد: 1370/1/2", text(view, R.id.birthday));
        assertEquals("شهر یا روستا: زرند", text(view, R.id.city));
        // A user created during the test has a membership age of 0 days.
        assertEquals("سن کاربری: 0 روز", text(view, R.id.age));
        images.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent single = shadowOf(view).getNextStartedActivity();
        assertEquals(ImagesSingleActivity.class.getName(), single.getComponent().getClassName());
        // The single-image screen receives the image id as a string extra made only of digits.
        assertTrue(single.getStringExtra("image_id").matches("\\d+"));

        view.findViewById(R.id.edit_btn).performClick();
        assertEquals(UserEditActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void someoneElsesEmptyProfileShowsUnknownsAndNoEdit() {
        String other = AppHost.logIn("09121233002");
        // Logging in a second number makes the first user someone else, so this profile must hide
        // the edit button.
        AppHost.logIn("09121233003");
        UserViewActivity view = profileOf(other);
        // The other user never set a profile, so each field shows the placeholder text and the
        // image list shows its empty-state message.
        assertEquals("ناشناس", text(view, R.id.name));
        assertEquals("جنسیت: نامشخص", text(view, R.id.gender));
        assertEquals("تاریخ تولد: نامشخص", text(view, R.id.birthday));
        assertEquals("شهر یا روستا: نامشخص", text(view, R.id.city));
        assertEquals("تصویری پیدا نشد.", text(view, R.id.refreshEmptyText));
        assertEquals(View.GONE, view.findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndTheScreensShowLoggedOut() {
        String id = AppHost.logIn("09121233004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.navigation_drawer)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.phone).getVisibility());
        // The session checks follow the click directly, so logout takes effect without any
        // confirmation step.
        header.findViewById(R.id.exit_layout).performClick();

        assertFalse(G.getUserHelper().isLoggedIn());
        assertNull(G.getUserHelper().getUserId());
        // The header now shows the login/signup button and hides the phone and exit entries.
        assertEquals(View.VISIBLE, header.findViewById(R.id.login_signup_btn).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.phone).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.exit_layout).getVisibility());
        // Even the user's own profile hides editing once logged out.
        assertEquals(View.GONE, profileOf(id).findViewById(R.id.edit_btn).getVisibility());
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), UserManageActivity.class).putExtra("myFragment", "comments");
        // Opened without a session, the manage screen finishes right away.
        assertTrue(Robolectric.buildActivity(UserManageActivity.class, manage).setup().get().isFinishing());
    }
}
