/*
 * Exercises posting a classifieds ad while logged in, from the list tab's add button to the server
 * receiving the ad. Along the way it fills the title, text, category-specific fields, place and
 * images. The static helpers are shared with BazaarEditActivityTest, which reuses the picker,
 * image and confirm steps on the edit screen. Sheets, dialogs and uploads appear asynchronously,
 * so most steps idle the main looper or wait on a condition before reading a result. Taps that
 * open pickers come after a simulated clock advance.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.bazaar.list.BazaarListFragment;
import app.bazaar.list.BazaarListFragmentTest;
import app.bottomsheet.CategoryPickerSheet;
import app.bottomsheet.LocationPickerDialog;
import app.toast.ViewIds;
import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** Posting an ad from the classifieds tab, logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class BazaarAddActivityTest extends AppTest {

    /**
     * Runs before every test, because both the posting flow and the my-ads check need a logged-in
     * user.
     */
    @Before
    public void login() {
        AppHost.logIn("09120000001");
    }

    /**
     * Opens the classifieds tab, taps its floating add button and returns the add screen that tap
     * started.
     */
    static BazaarAddActivity open() {
        BazaarListFragment tab = BazaarListFragmentTest.openTab();
        tab.getView().findViewById(R.id.fabAddBaazar).performClick();
        return AppHost.next(tab.getActivity());
    }

    /**
     * setText replaces any text already in the field rather than appending to it.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Searches the fragments the support manager holds right now and returns the first of the
     * given type whose view exists. A sheet that is added but not yet created is skipped, which is
     * why callers idle the main looper first. When nothing matches, the test fails with the type's
     * name.
     */
    static Fragment picker(Activity a, Class<?> type) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Category Estate » Residential sale » Apartment; waits for its custom fields. */
    static void chooseCategory(Activity a, LinearLayout fields) {
        // The three row taps walk down the category tree to a leaf. The screen then loads that
        // category's custom fields into the given layout, so the wait ends once the layout has a
        // child.
        a.findViewById(R.id.txtCategory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View sheet = picker(a, CategoryPickerSheet.class).getView();
        BazaarListFragmentTest.tapRow(sheet, "املاک");
        BazaarListFragmentTest.tapRow(sheet, "فروش مسکونی");
        BazaarListFragmentTest.tapRow(sheet, "آپارتمان");
        AppHost.waitFor(() -> fields.getChildCount() > 0);
    }

    /**
     * Picks a province and then a city in the location sheet. Unlike chooseCategory, nothing
     * further loads, so this returns without waiting.
     */
    static void choosePlace(Activity a) {
        a.findViewById(R.id.txtLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View sheet = picker(a, LocationPickerDialog.class).getView();
        BazaarListFragmentTest.tapRow(sheet, "کرمان");
        BazaarListFragmentTest.tapRow(sheet, "زرند");
    }

    /** A JPEG of the given side in the app's files, picked through the cropper as Android would return it. */
    static void pickImage(Activity a, int slot, int side) throws Exception {
        // Delegates with the slot's own click as the tap and no padding bytes.
        pickImage(a, () -> a.findViewById(slot).performClick(), side, 0);
    }

    /** As above, the picker opened by the given tap; bytes after the end of the image make the file larger. */
    static void pickImage(Activity a, Runnable tap, int side, int extraBytes) throws Exception {
        AppHost.phone();
        AppHost.allowAllFilesAccess();
        // The name carries side and padding so each distinct image gets its own file; for example,
        // pick200-0.jpg is a 200 px image with no padding.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + side + "-" + extraBytes + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // The colours change with x and y, so the JPEG has real content to encode.
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) bitmap.setPixel(x, y, Color.rgb(x * 7, y * 13, x * y));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The zeros go after the compressed image, leaving the image data unchanged but
            // growing the file by exactly extraBytes. The limit test passes 3200 KiB here.
            out.write(new byte[extraBytes]);
        }
        // One simulated second passes before the tap so it does not land too close to an earlier
        // one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts the cropper for a result. That intent is replayed into a real
        // CropImageActivity, which in turn asks for content with ACTION_GET_CONTENT.
        Intent cropIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the cropper's content request with the file's URI, as a system picker would.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Hands the cropper's own result code and intent back to the screen under the intent that
        // started it, completing the round trip. The upload that follows is asynchronous, so
        // callers wait after this returns.
        shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Waits until the newest dialog is a showing AlertDialog and presses its positive button. It
     * then drains the looper so the action that button posts runs before the caller checks state.
     */
    static void confirm() {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedAdReachesTheServerAndShowsInTheListAndMyAds() throws Exception {
        BazaarAddActivity add = open();
        type(add, R.id.edtTitel, "دوچرخه کوهستان نو");
        type(add, R.id.edtText, "دوچرخه کوهستان ۲۶ اینچ، کم کار");
        LinearLayout fields = add.findViewById(R.id.customOptionLL);
        chooseCategory(add, fields);
        assertEquals("آپارتمان", ((TextView) add.findViewById(R.id.txtCategory)).getText().toString());
        // fields in order: price (popup), area (text), rooms (spinner), deed (radio)
        TextView price = (TextView) add.customViews.get(0);
        // The price field is a popup: the value typed into it lands in the view's tag, not its
        // text, and that tag is what gets checked.
        price.performClick();
        Dialog priceDialog = ShadowDialog.getLatestDialog();
        ((EditText) priceDialog.findViewById(R.id.edtMony)).setText("3500000000");
        priceDialog.findViewById(R.id.txtAddComment).performClick();
        assertEquals("3500000000", price.getTag());
        ((EditText) add.customViews.get(1)).setText("120");
        ((Spinner) add.customViews.get(2)).setSelection(3);
        // Idling lets the spinner deliver its selection; position 3 later reaches the server as
        // "3" under option 3.
        shadowOf(Looper.getMainLooper()).idle();
        choosePlace(add);
        assertEquals("زرند", ((TextView) add.findViewById(R.id.txtLocation)).getText().toString());

        // A 200 px image goes into slot 1. uploadedImageUrls is keyed by slot number, so the
        // upload is done once key 1 holds a URL.
        pickImage(add, R.id.image1, 200);
        AppHost.waitFor(() -> add.uploadedImageUrls.get(1) != null);
        String image = add.uploadedImageUrls.get(1);

        // Counting the server's ads first lets the wait below detect exactly one new ad rather
        // than any change.
        int before = AppHost.SERVER.data().getAsJsonArray("ads").size();
        add.findViewById(R.id.txtAdd).performClick();
        confirm();
        AppHost.waitFor(() -> AppHost.SERVER.data().getAsJsonArray("ads").size() == before + 1);
        // The new ad is read from index 0, so the server lists new ads first.
        JsonObject ad = AppHost.SERVER.data().getAsJsonArray("ads").get(0).getAsJsonObject();
        assertEquals("دوچرخه کوهستان نو", ad.get("title").getAsString());
        // The chosen leaf category and city arrive as numeric ids, not as the names the form
        // displays.
        assertEquals(13, ad.get("_cat").getAsInt());
        assertEquals(101, ad.get("_city").getAsInt());
        // Options are keyed by field number in form order: price from the popup's tag, area as
        // typed, the spinner position as text, and the radio value. The radio was never touched
        // here, so its value is the default checked choice.
        assertEquals("{\"1\":\"3500000000\",\"2\":\"120\",\"3\":\"3\",\"4\":\"single\"}", ad.get("_options").toString());
        assertTrue(ad.get("images").toString().contains(image));

        // The ad must then show both in a freshly opened list tab and in the user's own ads
        // screen, which is opened with the ads fragment extra.
        List<String> list = BazaarListFragmentTest.shown(BazaarListFragmentTest.list(BazaarListFragmentTest.openTab()));
        assertTrue(list.toString(), list.contains("دوچرخه کوهستان نو"));
        UserManageActivity mine = Robolectric.buildActivity(UserManageActivity.class,
                new Intent().putExtra("myFragment", "ads")).setup().get();
        RecyclerView myAds = mine.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> myAds.getAdapter() != null && myAds.getAdapter().getItemCount() > 0);
        assertTrue(BazaarListFragmentTest.shown(myAds).contains("دوچرخه کوهستان نو"));
    }
    /** Taps send; the form must be refused with the given warning, and no question asked. */
    static void refused(BazaarAddActivity add, String warning) {
        // Keeping the last dialog lets the check below prove that no confirmation opened: the
        // latest dialog must be the very same object.
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.txtAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warning is a custom toast whose message view has the id ViewIds.message. The text
        // must match exactly, trailing spaces included.
        assertTrue(warning, ShadowToast.showedCustomToast(warning, ViewIds.message));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void missingTitlePlaceCategoryOrRequiredFieldIsRefused() {
        BazaarAddActivity add = open();
        type(add, R.id.edtText, "دوچرخه کوهستان ۲۶ اینچ، کم کار");
        // Validation runs in a fixed order: title length, then place, then category, then each
        // required custom field. Each step fixes one thing and expects the next warning.
        refused(add, "برای عنوان حداقل 3 حرف وارد کنید.");
        type(add, R.id.edtTitel, "دوچرخه");
        refused(add, "لطفا موقعیت را انتخاب کنید.");
        choosePlace(add);
        refused(add, "لطفا دسته بندی را انتخاب کنید.");
        chooseCategory(add, add.findViewById(R.id.customOptionLL));
        refused(add, "لطفا قیمت را وارد کنید.  ");
        add.customViews.get(0).performClick();
        // Ticking the free box satisfies the price, so the next missing field, area, is reported.
        ShadowDialog.getLatestDialog().findViewById(R.id.chkFree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAddComment).performClick();
        refused(add, "لطفا متراژ را وارد کنید. ");
    }

    @Test
    public void imageOverTheLimitIsRefusedAndARemovedImageIsNotSent() throws Exception {
        BazaarAddActivity add = open();
        // 3200 KiB of padding pushes a 100 px image over the upload limit. The screen hides the
        // slot's progress bar and shows a SweetAlert dialog, and nothing is recorded as uploaded.
        pickImage(add, () -> add.findViewById(R.id.image1).performClick(), 100, 3200 * 1024);
        AppHost.waitFor(() -> add.findViewById(R.id.prograss1).getVisibility() == android.view.View.GONE
                && ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertTrue(add.uploadedImageUrls.isEmpty());

        // Slot 2 then accepts a normal-sized image.
        pickImage(add, R.id.image2, 100);
        AppHost.waitFor(() -> add.uploadedImageUrls.get(2) != null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Tapping a filled slot opens its options sheet instead of the picker.
        add.findViewById(R.id.image2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker(add, app.bottomsheet.ImageOptionsSheet.class).getView().findViewById(R.id.linearLayoutRemove).performClick();
        confirm();
        // Removal clears the slot's uploaded URL, so the removed image is not sent with the ad.
        assertNull(add.uploadedImageUrls.get(2));
        assertEquals("0", add.findViewById(R.id.image2).getTag());
    }

    @Test
    public void anOpenSheetOrPickerClosesWhenTheScreenIsRecreatedAndOpensAgain() throws Exception {
        // The screen is built from the started intent with a controller rather than through
        // AppHost.next, because recreate needs the controller.
        BazaarListFragment tab = BazaarListFragmentTest.openTab();
        tab.getView().findViewById(R.id.fabAddBaazar).performClick();
        ActivityController<BazaarAddActivity> screen = Robolectric.buildActivity(BazaarAddActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        // Slot 1 is filled first so that tapping it opens the options sheet rather than the
        // picker.
        pickImage(screen.get(), R.id.image1, 100);
        AppHost.waitFor(() -> screen.get().uploadedImageUrls.get(1) != null);
        // For each opener (the filled image slot and the two picker fields), the opened sheet must
        // not survive recreation: no dialog fragment and no back stack entry may remain.
        for (int opener : new int[]{R.id.image1, R.id.txtCategory, R.id.txtLocation}) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            screen.get().findViewById(opener).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screen.recreate(); // a rotation
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
                assertFalse(f.toString(), f instanceof DialogFragment);
            assertEquals(0, screen.get().getSupportFragmentManager().getBackStackEntryCount());
        }
        // After all three recreations, both pickers still work on the recreated screen.
        chooseCategory(screen.get(), screen.get().findViewById(R.id.customOptionLL));
        choosePlace(screen.get());
        assertEquals("زرند", ((TextView) screen.get().findViewById(R.id.txtLocation)).getText().toString());
    }
}
