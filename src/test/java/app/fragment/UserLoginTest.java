/*
 * Tests the two-step phone login of UserLoginActivity. Sending a number makes the server create a
 * code and swaps in the code fragment, and submitting that code logs the user in through G's user
 * helper. The @Before step logs out, gives the package a signing certificate and opens the login
 * screen through MainActivity's account button. It keeps the controller so a test can recreate the
 * activity. Helpers type into fields, send a number and return ApiServer.lastCode for it, and
 * submit a code. Each test then waits for texts, toasts, fragments or the activity finishing.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserEditActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserLoginActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Logging in by phone number, then with the code the server sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class UserLoginTest extends AppTest {

    /**
     * Kept so codeScreenSurvivesRecreation can recreate the activity; login is then re-read from
     * it.
     */
    private ActivityController<UserLoginActivity> controller;
    private UserLoginActivity login;

    /** Logged out, the main screen's account button opens the login screen. */
    @Before
    public void openFromAccountButton() {
        // Logging out first makes the account button lead to the login screen whatever an earlier
        // test left behind.
        G.getUserHelper().logout();
        // An installed app is signed; the SMS Retriever hash sent with the number is made from that certificate.
        shadowOf(G.getContext().getPackageManager()).getInternalMutablePackageInfo(G.getContext().getPackageName())
                .signatures = new Signature[]{new Signature("3082010a")};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.account_btn).performClick();
        // The login screen is built from the very intent the button started, so its extras match a
        // real launch.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(UserLoginActivity.class, intent).setup();
        login = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void waitForText(String text) {
        AppHost.waitFor(() -> AppHost.texts(login.getWindow().getDecorView()).contains(text));
    }

    /** Sends the number and waits for the code screen; returns the code the server sent. */
    private String openCodeScreen(String phone) {
        type(R.id.phone, phone);
        login.findViewById(R.id.login_btn).performClick();
        AppHost.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("FragmentVerifyCodeLogin") != null);
        // Returns null if no code was made for this phone, which the refused-number test relies
        // on.
        return ApiServer.lastCode(phone);
    }

    private void submitCode(String code) {
        type(R.id.code, code);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void goodNumberAsksForACodeAndOpensTheCodeScreen() {
        assertNotNull(openCodeScreen("09121234567"));
        assertEquals("09121234567", ((EditText) login.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void emptyOrInvalidNumbersAreRefused() {
        // "not starting with 09" and "shorter than 11 digits" are one check in the code
        String[][] cases = {{"", "لطفا شماره موبایل را کامل وارد کنید."}, {"0912123456", " شماره موبایل شما نامعتبر است."}};
        for (String[] c : cases) {
            type(R.id.phone, c[0]);
            login.findViewById(R.id.login_btn).performClick();
            waitForText(c[1]);
            // A refused number must not lead to a code on the server.
            assertNull(ApiServer.lastCode(c[0]));
            assertNotNull(login.getSupportFragmentManager().findFragmentByTag("FragmentUserLogin"));
            // Five idle seconds let the shown message go away, so the next case's waitForText sees
            // its own message and not the old one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the message goes
        }
    }

    @Test
    public void rightCodeLogsInAndTheMainScreenHeaderShowsThePhone() {
        // The server knows this phone as user 1. After login, the drawer header must show the
        // phone.
        String phone = "09120000001"; // a user whose profile is complete
        submitCode(openCodeScreen(phone));
        AppHost.waitFor(() -> login.isFinishing());
        assertTrue(G.getUserHelper().isLoggedIn());
        assertEquals("1", G.getUserHelper().getUser().getId());
        assertEquals(AppHost.item("users", "1").get("name").getAsString(), G.getUserHelper().getUser().getName());
        // AppHost.next gives the activity the login screen started, here MainActivity.
        MainActivity main = AppHost.next(login);
        TextView header = ((NavigationView) main.findViewById(R.id.navigation_drawer)).getHeaderView(0).findViewById(R.id.phone);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(phone, header.getText().toString());
    }

    @Test
    public void shortOrWrongCodesAreRefused() {
        String code = openCodeScreen("09121230001");
        // A three-digit code is refused with a message on screen. A full-length wrong code is
        // refused with a toast instead. Choosing "22222" when the real code is "11111" ensures the
        // submitted code always differs. In both cases the user stays logged out and the screen
        // stays open.
        submitCode("123");
        waitForText(" کد فعال سازی  نامعتبر است.");
        submitCode(code.equals("11111") ? "22222" : "11111");
        AppHost.waitFor(() -> "کد فعال سازی نامعتبر است".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(G.getUserHelper().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void smsRetrieverFillsInTheCodeAndANewUserIsSentToTheProfileEditor() {
        String phone = "09121230002";
        String code = openCodeScreen(phone);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The broadcast carries a SUCCESS status and a message containing the code. The activity
        // must pull the code out into the field and log in. This phone belongs to a new user, so
        // login leads to UserEditActivity.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> کد ورود شما: " + code + "\nAbCdEfGhIjK");
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        AppHost.waitFor(() -> login.isFinishing());
        assertEquals(code, ((EditText) login.findViewById(R.id.code)).getText().toString());
        assertEquals(phone, G.getUserHelper().getUser().getPhone());
        assertTrue(AppHost.next(login) instanceof UserEditActivity);
    }

    @Test
    public void resendAsksANewCodeAndRestartsTheCountdown() {
        String phone = "09121230003";
        String first = openCodeScreen(phone);
        TextView resend = login.findViewById(R.id.send_code);
        assertFalse(resend.isClickable());
        // The countdown keeps resend unclickable. 121 seconds outlasts its 120-second run by one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(resend.isClickable());
        resend.performClick();
        AppHost.waitFor(() -> !resend.isClickable());
        // assertNotSame compares identity, so a freshly made code passes even with the same
        // digits.
        assertNotSame(first, ApiServer.lastCode(phone)); // a new code was made (a new string, even if the digits repeat)
        // The countdown restarts at 120. The text may already read 119 if a tick passed before
        // this check.
        assertTrue(resend.getText().toString().contains("( 120 )") || resend.getText().toString().contains("( 119 )"));
        submitCode(ApiServer.lastCode(phone));
        AppHost.waitFor(() -> G.getUserHelper().isLoggedIn());
    }

    @Test
    public void resendToACorrectedNumberLogsInWithThatNumber() {
        openCodeScreen("09121230005");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // The number is corrected after the countdown. Tapping resend then sends a code to the new
        // number, and logging in with it makes that number the user's phone.
        type(R.id.phone, "09121230006");
        login.findViewById(R.id.send_code).performClick();
        AppHost.waitFor(() -> ApiServer.lastCode("09121230006") != null);
        submitCode(ApiServer.lastCode("09121230006"));
        AppHost.waitFor(() -> G.getUserHelper().isLoggedIn());
        assertEquals("09121230006", G.getUserHelper().getUser().getPhone());
    }

    @Test
    public void codeScreenSurvivesRecreation() {
        openCodeScreen("09121230004");
        // recreate replaces the activity instance, so login is read again before checking that the
        // code fragment and the typed phone survived.
        controller.recreate();
        login = controller.get();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("FragmentVerifyCodeLogin"));
        assertEquals("09121230004", ((EditText) login.findViewById(R.id.phone)).getText().toString());
    }
}
