/*
 * Drives the settings screen opened from the main screen's drawer and checks three things.
 * Toggling night mode is kept by the user helper and recolours both the settings layout and the
 * category list still open behind it. Toggling sound and vibration is kept in NotificationPrefs.
 * An @After hook turns night mode off, sound on and vibration off again, so later tests that share
 * this persisted state start from the same values.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bazaar.list.CategoryListFragment;
import app.notification.NotificationPrefs;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

    /**
     * Runs after each test, even one whose assertion failed. The values match what the test
     * expects before its clicks: sound starts enabled, so one click disables it, and vibration
     * starts disabled, so one click enables it.
     */
    @After
    public void dayAndDefaults() {
        G.getUserHelper().setMode(false);
        NotificationPrefs.getInstance(G.getContext()).setSoundEnabled(true);
        NotificationPrefs.getInstance(G.getContext()).setVibrationEnabled(false);
    }

    /** From the drawer: night mode is stored and broadcast, the main screen behind recolours; sound and vibration are stored. */
    @Test
    public void nightModeRecoloursOpenScreensAndOptionsAreStored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingActivity settings = AppHost.next(main);

        ((CheckBox) settings.findViewById(R.id.checkBoxNight)).performClick();
        // The condition is always true, so nothing in particular is awaited; the call only lets
        // queued UI work proceed before colours are read.
        AppHost.waitForFrames(() -> true);
        assertTrue(G.getUserHelper().getMode());
        int night = ContextCompat.getColor(main, R.color.background_night);
        assertEquals(night, color(settings.findViewById(R.id.linear_layout)));
        // The main screen's fragments are searched for a CategoryListFragment and its recycler
        // view. If none is present, world stays null and color() fails with a
        // NullPointerException.
        View world = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CategoryListFragment) world = f.getView().findViewById(R.id.recycler_view);
        assertEquals(night, color(world));

        ((CheckBox) settings.findViewById(R.id.checkBoxSound)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkBoxVibation)).performClick();
        assertFalse(NotificationPrefs.getInstance(settings).isSoundEnabled());
        assertTrue(NotificationPrefs.getInstance(settings).isVibrationEnabled());
    }

    /**
     * Reads a view's background colour. It assumes the background is a ColorDrawable and throws
     * ClassCastException for any other drawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
