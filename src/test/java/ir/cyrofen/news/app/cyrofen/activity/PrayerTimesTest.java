/*
 * Checks the prayer-times screen against the fake server: a city picked in the spinner loads its
 * own times, stays selected when the screen is rebuilt, and is what the share button sends. A
 * second test makes the load fail and checks that retry recovers. Each test and the @After hook
 * set the prayer-times setting back to 0, so the first spinner entry is always the starting city.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PrayerTimesTest extends AppTest {

    /**
     * Runs after each test so that a city picked in one test never becomes the starting city of
     * the next.
     */
    @After
    public void firstCity() {
        G.getAppHelper().setPrayerTimes(0);
    }

    /** A chosen city's times load, the choice is there on the next visit, and share sends the times shown. */
    @Test
    public void chosenCityLoadsIsRememberedAndShared() {
        G.getAppHelper().setPrayerTimes(0);
        PrayerTimesActivity prayer = AppHost.openTile("اوقات شرعی");
        // The first city's morning time is 04:41. Waiting for it proves the first load finished
        // before the selection changes.
        AppHost.waitForFrames(() -> text(prayer, R.id.txtSobh).equals("04:41"));
        ((Spinner) prayer.findViewById(R.id.spinner)).setSelection(1);
        AppHost.waitForFrames(() -> text(prayer, R.id.txtSobh).equals("04:43"));
        assertEquals("1446/01/26", text(prayer, R.id.txtTodayGhamari));

        // A fresh activity built from the same intent keeps no views or fields from the first one.
        // Spinner position 1 can only come back from the stored setting.
        PrayerTimesActivity again = Robolectric.buildActivity(PrayerTimesActivity.class, prayer.getIntent()).setup().get();
        AppHost.waitForFrames(() -> text(again, R.id.txtSobh).equals("04:43"));
        assertEquals("ریحانشهر", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());

        again.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The whole shared text is the failure message, so a missing city or time shows up in the
        // report.
        assertTrue(text, text.contains("ریحانشهر") && text.contains("04:43") && text.contains("00:00"));
    }

    @Test
    public void errorShowsRetryAndRetryReloads() {
        G.getAppHelper().setPrayerTimes(0);
        // Removes the server entry under key "753" so the screen's request fails. The finally
        // block puts it back even if the wait times out, so later tests see the full data.
        JsonElement stored = AppHost.SERVER.data().getAsJsonObject("prayerTimes").remove("753");
        PrayerTimesActivity prayer;
        View error;
        try {
            prayer = AppHost.openTile("اوقات شرعی");
            error = prayer.findViewById(R.id.layout_network_error);
            AppHost.waitForFrames(error::isShown);
        } finally {
            AppHost.SERVER.data().getAsJsonObject("prayerTimes").add("753", stored);
        }
        // The entry is back by now, so this tap must load the same times as a normal first visit.
        prayer.findViewById(R.id.btnRetry).performClick();
        AppHost.waitForFrames(() -> prayer.findViewById(R.id.txtSobh).isShown() && text(prayer, R.id.txtSobh).equals("04:41"));
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Reads a TextView's current text by id. It is used both as the wait condition and for the
     * asserts.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
