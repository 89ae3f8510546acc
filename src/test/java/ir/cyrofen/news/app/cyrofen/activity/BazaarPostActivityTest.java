/*
 * Opens one ad from the classifieds list by tapping its card. It then checks the detail screen:
 * title, formatted price, image count, text, info rows and map card, followed by the share and
 * call actions. The detail screen fills asynchronously, so reading starts only once the title has
 * text.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.bazaar.list.BazaarListFragment;
import app.bazaar.list.BazaarListFragmentTest;
import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** One ad, opened from the classifieds list (from a market link: LaunchActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class BazaarPostActivityTest extends AppTest {

    static String text(BazaarPostActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adFromTheListShowsItsDetailsSharesAndCalls() {
        BazaarListFragment tab = BazaarListFragmentTest.openTab();
        RecyclerView list = BazaarListFragmentTest.list(tab);
        BazaarListFragmentTest.shown(list);
        // Only the rows currently laid out are scanned, so the ad must be among the visible
        // children; every matching row is clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (BazaarListFragmentTest.shown(list.getChildAt(i)).contains("آپارتمان ۸۵ متری نوساز"))
                list.getChildAt(i).findViewById(R.id.card_view_item).performClick();
        BazaarPostActivity ad = AppHost.next(tab.getActivity());
        AppHost.waitFor(() -> text(ad, R.id.txtTitelAds).length() > 0);

        assertEquals("آپارتمان ۸۵ متری نوساز", text(ad, R.id.txtTitelAds));
        // The price appears in the field with id txtDateAds2, grouped by thousands with the
        // currency word.
        assertEquals("2,500,000,000 تومان", text(ad, R.id.txtDateAds2));
        assertEquals("2 عکس", text(ad, R.id.txtShowNumberImage));
        assertEquals("آپارتمان نوساز طبقه دوم با آسانسور.", text(ad, R.id.txtTextAds).trim());
        // The info list is checked by contained text: category and city each appear joined with
        // their parent.
        List<String> info = BazaarListFragmentTest.shown(ad.findViewById(R.id.recyclerViewAdsInfo));
        assertTrue(info.toString(), info.contains("املاک ، آپارتمان"));
        assertTrue(info.toString(), info.contains("کرمان ، زرند"));
        assertTrue(info.toString(), info.contains("85"));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.cardViewMap).getVisibility());

        ad.findViewById(R.id.imgShareItemNews).performClick();
        Intent share = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the ad's link, built from its id and its title with spaces
        // turned into hyphens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/ads/1/آپارتمان-۸۵-متری-نوساز"));

        ad.findViewById(R.id.linearLayoutCall).performClick();
        // The call is started through the application context rather than the activity, so it is
        // read from the application's shadow.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:09120000001"), call.getData());
    }
}
