/*
 * Drives the about and contact screens the way a user reaches them. It opens the main activity,
 * fires a navigation-drawer menu item and takes the activity that item started. The about test
 * reads the version label. The contact test taps the mail row and then each phone row in turn,
 * checking the intent each tap starts. Each contact tap follows a simulated clock advance, because
 * the rows ignore taps that come too close together.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest extends AppTest {

    /**
     * Builds a fresh main activity through setup so its drawer menu exists, then performs the menu
     * action for the given item id. AppHost.next returns the activity the main screen started,
     * typed by the caller's assignment.
     */
    private static <T extends android.app.Activity> T fromDrawer(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        return AppHost.next(main);
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = fromDrawer(R.id.nav_about);
        assertEquals("نسخه برنامه: 3.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    /** Each contact row starts its intent: the mail chooser (to the address, data kept) and the dialer with each number. */
    @Test
    public void eachContactActionStartsItsIntent() {
        ContactActivity contact = fromDrawer(R.id.nav_contact);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the rows' one-second tap debounce
        contact.findViewById(R.id.email).performClick();
        // The email row starts a chooser, so the mail intent itself is the chooser's EXTRA_INTENT.
        // Its data is the bare mailto scheme, and the recipient travels in EXTRA_EMAIL instead.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@news-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // rows and numbers are parallel arrays: index i of one belongs with index i of the other,
        // so a new row needs its number at the same position.
        int[] rows = {R.id.mobile, R.id.mobile2, R.id.mobile3, R.id.mobile8};
        String[] numbers = {"tel:09000000001", "tel:09000000002", "tel:03400000003", "tel:09000000004"};
        for (int i = 0; i < rows.length; i++) {
            // Two seconds per tap, like the first advance, keeps every click outside the debounce
            // window of the click before it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            contact.findViewById(rows[i]).performClick();
            // Unlike the mail row, the dial intent is started directly and is not wrapped in a
            // chooser.
            Intent dial = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(numbers[i], dial.getDataString());
        }
    }
}
