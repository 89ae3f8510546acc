/*
 * Exercises the weather screen and the map picker that its search button opens. The first test
 * opens the weather tile, checks the default city with its hourly and daily rows, then zooms the
 * map out and taps a point to pick another place. The second test grants the location permission
 * and feeds a simulated GPS fix. In both tests, pressing the send layout leads to a new
 * WeatherMainActivity whose city name is awaited. tap() dispatches a down/up touch pair at view
 * coordinates.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class WeatherTest extends AppTest {

    /** Default point, then the search button's map: zoomed out, a tap west of Zarand, sent back: Yazd's weather. */
    @Test
    public void defaultPointThenPickedPointOnTheMap() {
        WeatherMainActivity weather = AppHost.openTile("هواشناسی");
        AppHost.waitForFrames(() -> text(weather, R.id.city_name).equals("زرند"));
        assertEquals("36°", text(weather, R.id.temp));
        // Four hourly entries are expected in the hours list.
        assertEquals(4, ((LinearLayout) weather.findViewById(R.id.hours_list)).getChildCount());
        assertEquals(5, ((LinearLayout) weather.findViewById(R.id.days_list)).getChildCount()); // 3 days, 2 lines

        weather.findViewById(R.id.search_btn).performClick();
        MapPickerActivity picker = AppHost.next(weather);
        AppHost.waitForFrames(() -> true);
        ViewGroup map = (ViewGroup) picker.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
        for (View button : AppHost.find(map, Button.class, new ArrayList<>()))
            if (((Button) button).getText().equals("-")) for (int i = 0; i < 5; i++) button.performClick();
        // The map's first child is used as the touch surface. The tap lands 60 dp left of and 30
        // dp above its centre, converted to pixels by density. Example: density 2 on a 720 px-wide
        // surface gives x = 360 - 120 = 240 px.
        View surface = map.getChildAt(0);
        float density = picker.getResources().getDisplayMetrics().density;
        tap(surface, surface.getWidth() / 2f - 60 * density, surface.getHeight() / 2f - 30 * density);
        picker.findViewById(R.id.send_image_layout).performClick();

        WeatherMainActivity picked = AppHost.next(picker);
        AppHost.waitForFrames(() -> text(picked, R.id.city_name).equals("یزد"));
    }

    /** The map's my-location button after the user grants the permission asked for: the fix is shown and sent. */
    @Test
    public void myLocationAfterGrantingThePermission() {
        WeatherMainActivity weather = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        weather.findViewById(R.id.search_btn).performClick();
        MapPickerActivity picker = AppHost.next(weather);
        LocationManager locations = (LocationManager) picker.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        picker.findViewById(R.id.fab).performClick();
        // The my-location button must first ask for a permission; the wait ends once Robolectric
        // has recorded a request.
        AppHost.waitFor(() -> shadowOf(picker).getLastRequestedPermission() != null);

        // The grant is applied to the application before the result callback is delivered by hand
        // with request code 1. Later permission checks by the picker therefore agree with the
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        picker.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.waitFor(() -> true);
        // A GPS fix at latitude 31.9 and longitude 54.4, stamped with the current time, is pushed
        // through the shadow LocationManager. The city expected from it is the same one the map
        // tap leads to.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.9);
        fix.setLongitude(54.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        AppHost.waitFor(() -> true);
        picker.findViewById(R.id.send_image_layout).performClick();

        WeatherMainActivity picked = AppHost.next(picker);
        AppHost.waitFor(() -> text(picked, R.id.city_name).equals("یزد"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both events share one down time, and the up comes 50 ms later at the same point with
     * metaState 0, forming a short press.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
