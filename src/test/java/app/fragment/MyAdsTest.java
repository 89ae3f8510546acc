/*
 * Tests the "my ads" list of UserManageActivity for the user logged in before each test. It checks
 * each row's status label, that other users' ads are absent, and the action sheet's view and
 * delete actions. openMyAds, row and act are public static so other tests can reuse them. act taps
 * a row, idles the main looper so the BazaarActionSheet is added, taps the requested row of the
 * sheet, and idles again so the result is applied. anExpiredOrRejectedAdSaysSo edits the server's
 * ads before opening the screen, so the list loads the changed values.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.bazaar.list.BazaarListFragmentTest;
import app.bottomsheet.BazaarActionSheet;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import ir.cyrofen.news.app.cyrofen.activity.UserManageActivity;
import testsupport.AppHost;
import testsupport.AppTest;

/** My ads in the user's manage screen, with their status, and the action sheet's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class MyAdsTest extends AppTest {

    @Before
    public void login() {
        // Every test runs as this user, and only this user's ads are expected in the list.
        AppHost.logIn("09120000001");
    }

    /** The manage screen as the drawer's "my ads" item opens it, once its list is in. */
    public static UserManageActivity openMyAds() {
        // The extra "myFragment" set to "ads" selects the ads page, as the drawer item does.
        UserManageActivity mine = Robolectric.buildActivity(UserManageActivity.class,
                new Intent().putExtra("myFragment", "ads")).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        BazaarListFragmentTest.shown(list);
        return mine;
    }

    /** The row of my ad with this title (its card). */
    public static View row(UserManageActivity mine, String title) {
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        BazaarListFragmentTest.shown(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtTitelItemMasseg)).getText().toString().equals(title))
                return list.getChildAt(i);
        // Returns null when no attached row has that title. Tests rely on this to assert that an
        // ad is absent or deleted; a row scrolled off screen would also give null.
        return null;
    }

    /** Taps my ad's row, then the action sheet's row with the given id. */
    public static void act(UserManageActivity mine, String title, int action) {
        row(mine, title).findViewById(R.id.card_view_item).performClick();
        // The sheet is only among the fragments after the looper runs. If none is found, the loop
        // below taps nothing and no error is raised.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : mine.getSupportFragmentManager().getFragments())
            if (f instanceof BazaarActionSheet) f.getView().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.txtIsActive)).getText().toString();
    }

    @Test
    public void myAdsShowTheirStatusAndTheSheetActsOnThem() {
        UserManageActivity mine = openMyAds();
        assertEquals("منتشر شده", status(row(mine, "آپارتمان ۸۵ متری نوساز")));
        assertEquals("منتظر تایید", status(row(mine, "موتورسیکلت هوندا")));
        // This ad belongs to another user, so it must have no row.
        assertNull("another user's ad", row(mine, "پراید مدل ۹۸"));

        // view
        act(mine, "مبل راحتی هفت نفره", R.id.linearLayoutEdit);
        Intent view = shadowOf(mine).getNextStartedActivity();
        assertEquals(BazaarPostActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("3", view.getStringExtra("news_id"));
        assertEquals("توافقی", view.getStringExtra("Price"));

        // delete, confirmed
        act(mine, "مبل راحتی هفت نفره (2)", R.id.linearLayoutPublic);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> row(mine, "مبل راحتی هفت نفره (2)") == null);
        assertFalse(AppHost.SERVER.data().getAsJsonArray("ads").toString().contains("مبل راحتی هفت نفره (2)"));
        List<String> texts = BazaarListFragmentTest.shown(mine.findViewById(R.id.recyclerView));
        assertTrue(texts.contains("مبل راحتی هفت نفره"));
    }

    @Test
    public void anExpiredOrRejectedAdSaysSo() {
        // title, expired, rejected, label
        String[][] ads = {{"موتورسیکلت هوندا (2)", "2", "1", "منقضی شده"}, {"موتورسیکلت هوندا (3)", "1", "2", "رد شده"}};
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            for (String[] a : ads) {
                // Only ads whose title matches exactly are changed; all others keep their server
                // values.
                if (!ad.get("title").getAsString().equals(a[0])) continue;
                ad.addProperty("paid", "2");
                ad.addProperty("expired", a[1]);
                ad.addProperty("rejected", a[2]);
            }
        }
        UserManageActivity mine = openMyAds();
        for (String[] a : ads) assertEquals(a[3], status(row(mine, a[0])));
    }
}
