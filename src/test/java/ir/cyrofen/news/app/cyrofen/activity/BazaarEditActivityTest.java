/*
 * Tests editing an existing ad of the logged-in user. My ads is opened, and the chosen row's
 * action sheet starts the edit screen, which loads the ad and fills the same form
 * BazaarAddActivityTest drives. The save test changes the title, replaces one image and removes
 * another, then checks what the server stored and that my ads shows the new title. The second test
 * checks that the image options sheet does not come back after recreation. Image picking and
 * dialog confirmation reuse BazaarAddActivityTest's helpers.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.bottomsheet.BazaarImageOptionsSheet;
import app.fragment.MyAdsTest;
import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** Editing my ad, from my ads through the action sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class BazaarEditActivityTest extends AppTest {

    /**
     * Title of the ad the save test edits; the "(2)" suffix tells it apart from the similarly
     * named ad the second test opens.
     */
    private static final String TITLE = "آپارتمان ۸۵ متری نوساز (2)";

    @Before
    public void login() {
        AppHost.logIn("09120000001");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a filled image slot, then the row of its options sheet. */
    static void sheetRow(BazaarEditActivity edit, int slot, int row) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BazaarAddActivityTest.picker(edit, BazaarImageOptionsSheet.class).getView().findViewById(row).performClick();
    }

    @Test
    public void myAdLoadsIntoTheFormAndChangesAreSaved() throws Exception {
        UserManageActivity mine = MyAdsTest.openMyAds();
        // In my ads' action sheet, the row with this id is the one that leads to the edit screen,
        // as the next line's AppHost.next shows.
        MyAdsTest.act(mine, TITLE, R.id.linearLayoutRemove);
        BazaarEditActivity edit = AppHost.next(mine);
        // The form stays hidden until the ad has loaded, so the layout becoming visible marks that
        // the fields are filled.
        AppHost.waitFor(() -> edit.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);

        // the ad in the form: texts, images (by their server names), place, category and its fields
        assertEquals(TITLE, text(edit, R.id.edtTitel));
        assertEquals("09120000001", text(edit, R.id.edtPhone));
        // Image slots hold the server names of the ad's images in their tags.
        assertEquals("ad-1-1", edit.findViewById(R.id.image1).getTag());
        assertEquals("ad-1-2", edit.findViewById(R.id.image2).getTag());
        assertEquals("زرند", text(edit, R.id.txtLocation));
        assertEquals("آپارتمان", text(edit, R.id.txtCategory));
        // The price popup shows the stored number grouped by thousands with the currency word,
        // while saving later sends the raw digits.
        assertEquals("2,500,000,000 تومان ", ((TextView) edit.customViews.get(0)).getText().toString());
        assertEquals("85", ((EditText) edit.customViews.get(1)).getText().toString());
        // The spinner's chosen value is kept in its tag, as text.
        assertEquals("2", ((Spinner) edit.customViews.get(2)).getTag());
        RadioGroup deed = (RadioGroup) edit.customViews.get(3);
        assertEquals("single", deed.findViewById(deed.getCheckedRadioButtonId()).getTag());

        // changes: the title, a new picture in slot 1, slot 2 removed
        ((EditText) edit.findViewById(R.id.edtTitel)).setText(TITLE + " فوری");
        // Slot 1 is already filled, so the picker is reached through its sheet's edit row.
        // uploadedImages is keyed by slot, like the add screen's map.
        BazaarAddActivityTest.pickImage(edit, () -> sheetRow(edit, R.id.image1, R.id.linearLayoutEdit), 120, 0);
        AppHost.waitFor(() -> edit.uploadedImages.get(1) != null);
        String uploaded = edit.uploadedImages.get(1);
        sheetRow(edit, R.id.image2, R.id.linearLayoutRemove);
        BazaarAddActivityTest.confirm();

        // Saving asks for confirmation first. A SweetAlert dialog with a visible confirm button
        // then marks that the server accepted the edit.
        edit.findViewById(R.id.txtAdd).performClick();
        BazaarAddActivityTest.confirm();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
                && ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).isShown());
        // The edited ad is looked up by its id, "6", in the server's ads.
        JsonObject ad = AppHost.item("ads", "6");
        assertEquals(TITLE + " فوری", ad.get("title").getAsString());
        // Only the new upload remains in images, because slot 2 was removed and slot 1's old image
        // was replaced. Its URL is built from the server's base URL and the upload name.
        assertEquals("[\"" + AppHost.SERVER.baseUrl() + "/uploads/" + uploaded + "\"]", ad.get("images").toString());
        // The untouched price is sent back as raw digits.
        assertEquals("2500000000", ad.getAsJsonObject("_options").get("1").getAsString());

        // back to my ads: the row shows the new title
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Confirming the success dialog finishes the edit screen, and my ads then shows the
        // changed title.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertTrue(MyAdsTest.row(mine, TITLE + " فوری") != null);
    }

    @Test
    public void anOpenImageSheetClosesWhenTheScreenIsRecreatedAndOpensAgain() {
        UserManageActivity mine = MyAdsTest.openMyAds();
        MyAdsTest.act(mine, "آپارتمان ۸۵ متری نوساز", R.id.linearLayoutRemove);
        // Built through a controller so that the screen can be recreated.
        ActivityController<BazaarEditActivity> screen = Robolectric.buildActivity(BazaarEditActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        AppHost.waitFor(() -> screen.get().findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.get().findViewById(R.id.image1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // a rotation
        AppHost.waitFor(() -> screen.get().findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        // The recreation must not restore any image options sheet.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BazaarImageOptionsSheet));
        sheetRow(screen.get(), R.id.image1, R.id.linearLayoutRemove);
        BazaarAddActivityTest.confirm();
        // Removing a loaded image records its server name in deletedImages rather than only
        // emptying the slot.
        assertEquals("ad-1-1", screen.get().deletedImages.get(0));
    }
}
