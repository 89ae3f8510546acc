/*
 * Covers the earthquake list opened from the home tile and the detail screen for one quake, both
 * loaded from the test server's earthquakes data. It also covers the error path when that data is
 * missing. Waits are frame-based so the asynchronous load and layout can run. The tall screen
 * qualifier gives room for all three rows to be laid out.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class EarthquakesTest extends AppTest {

    @Test
    public void listFromServerAndRowOpensThatQuake() {
        EarthquakesActivity quakes = AppHost.openTile("زلزله");
        RecyclerView list = quakes.findViewById(R.id.recycler_view);
        // Three children means all three quakes from the server are laid out.
        AppHost.waitForFrames(() -> list.getChildCount() == 3);
        List<String> rows = AppHost.texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of("راور - کرمان", "2.8", "1403/05/11 18:02")));

        // Row 1 is the second quake; tapping its card opens the detail screen for it.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        EarthquakeActivity quake = AppHost.next(quakes);
        // The detail fills after opening, so reading waits until the time field has text.
        AppHost.waitForFrames(() -> ((TextView) quake.findViewById(R.id.time_text)).length() > 0);
        assertEquals("راور - کرمان", ((TextView) quake.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("18:02:10", ((TextView) quake.findViewById(R.id.time_text)).getText().toString());
        assertEquals("2.8", ((TextView) quake.findViewById(R.id.mag_text)).getText().toString());
        assertEquals("8", ((TextView) quake.findViewById(R.id.depth_text)).getText().toString());
        assertEquals("20 کیلومتری راور", ((TextView) quake.findViewById(R.id.distances_text)).getText().toString());
    }

    @Test
    public void serverErrorOffersRetryThatReloads() {
        // Removing the earthquakes entry makes the server's request fail. The finally block puts
        // the entry back even if the wait fails, so the retry and any later test see the data
        // again.
        JsonElement stored = AppHost.SERVER.data().remove("earthquakes");
        EarthquakesActivity quakes;
        try {
            quakes = AppHost.openTile("زلزله");
            AppHost.waitForFrames(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        } finally {
            AppHost.SERVER.data().add("earthquakes", stored);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past the dialog's tap debounce
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        RecyclerView list = quakes.findViewById(R.id.recycler_view);
        AppHost.waitForFrames(() -> list.getChildCount() == 3);
    }
}
