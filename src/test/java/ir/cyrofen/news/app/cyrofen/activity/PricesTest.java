/*
 * Checks the prices pager: the gold page's HTML is loaded when the screen opens, the currency page
 * only once it is shown, and the car page fills a table. The floating button shares only the car
 * list. Page state is read through the pager's FragmentPagerAdapter and Robolectric's WebView
 * shadow, with no waits on internal fields.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PricesTest extends AppTest {

    /** Gold is loaded when the screen opens; currency and cars only when their tab is shown; the car page's button shares the cars. */
    @Test
    public void eachTabListsItsPricesWhenShown() {
        PricesActivity prices = AppHost.openTile("قیمت ها");
        ViewPager pager = prices.findViewById(R.id.view_pager);
        // The gold page (index 0) is ready on open. A null for index 1 proves currency waits until
        // its tab is shown.
        AppHost.waitForFrames(() -> html(pager, 0) != null);
        assertTrue(html(pager, 0).contains("137119"));
        assertNull(html(pager, 1));
        prices.findViewById(R.id.fab).performClick(); // the gold page has no share of its own
        // No activity started, so the tap on the gold page sent no share intent.
        assertNull(shadowOf(prices).getNextStartedActivity());
        pager.setCurrentItem(1);
        AppHost.waitForFrames(() -> html(pager, 1) != null);
        assertTrue(html(pager, 1).contains("137203"));
        pager.setCurrentItem(2);
        // The table is done once it has 3 rows. Reading it earlier could miss cars still being
        // added.
        AppHost.waitForFrames(() -> page(pager, 2) != null && ((TableLayout) page(pager, 2).findViewById(R.id.table)).getChildCount() == 3);
        List<String> texts = AppHost.texts(page(pager, 2));
        assertTrue(texts.toString(), texts.containsAll(List.of("پراید ۱۱۱", "320,000,000", "+2%", "سمند", "LX")));

        prices.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(prices).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Every car name and price must appear in the shared text.
        for (String car : List.of("پراید ۱۱۱", "320,000,000", "سمند", "540,000,000")) assertTrue(shared, shared.contains(car));
    }

    /**
     * Returns the view of the fragment the adapter gives for position i. It is null while that
     * fragment has no view yet.
     */
    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Gives the HTML last passed to the page's WebView through loadDataWithBaseURL. It is null
     * when the page has no view or nothing was loaded, which lets callers use it as a wait
     * condition.
     */
    private static String html(ViewPager pager, int i) {
        if (page(pager, i) == null) return null;
        WebView web = page(pager, i).findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
