/*
 * Checks sending an image: the first tap asks for all-files access, then the cropper's pick and
 * crop results are passed between activities by hand. The upload runs with its progress bar and
 * dialog, and a description is submitted to the fake server. The new image then appears in the
 * grid and in the user's own list. A second test checks the size limit, the short description
 * error and the missing image refusal, and that no image reaches the server.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Sending an image: pick and crop, the size check, the upload with its progress, the description, submit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class SendImageTest extends AppTest {

    /** A photo in the phone's storage: width x height, noise when big, else one colour. */
    static Uri photo(String name, int width, int height, boolean noise) throws Exception {
        // With noise, seed 7 gives the same pixels on every run. Random colours barely compress,
        // so the 1100 x 1000 PNG (about 3.3 MB raw) stays above the 3 MB limit. A single colour
        // saved as JPEG stays small.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (noise) {
            Random random = new Random(7);
            int[] pixels = new int[width * height];
            // The alpha byte is forced to 0xFF so every pixel is opaque.
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            bitmap.eraseColor(Color.rgb(40, 120, 200));
        }
        // The file goes to the app's cache directory and is returned as a file Uri, as a picker
        // would return one.
        File file = new File(G.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(noise ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Before
    public void phone() {
        AppHost.phone();
    }

    /**
     * Opens the grid and waits until its first rows are drawn, so its buttons act on a loaded
     * screen.
     */
    static ImagesAllActivity openGrid() {
        ImagesAllActivity all = AppHost.openTile("تصاویر شما");
        AppHost.waitForFrames(() -> ((RecyclerView) all.findViewById(R.id.recycler_view)).getChildCount() > 0);
        return all;
    }

    /** Taps the image slot (all-files access granted) and picks the photo in the cropper, answering each screen as Android would. */
    static void pickAndCrop(ImagesAddActivity add, Uri photo) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        add.findViewById(R.id.image).performClick();
        CropImageActivity crop = AppHost.next(add);
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(crop.isFinishing());
        shadowOf(add).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void aPickedImageIsUploadedSentAndShownInTheGridAndMyImages() throws Exception {
        // logIn returns the user id, later checked on the stored image.
        String userId = AppHost.logIn("09120000002");
        ImagesAllActivity all = openGrid();
        RecyclerView grid = all.findViewById(R.id.recycler_view);
        all.findViewById(R.id.fab).performClick();
        ImagesAddActivity add = AppHost.next(all);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        add.findViewById(R.id.image).performClick();
        // Without all-files access the first tap only opens the system settings screen. Access is
        // then granted and pickAndCrop taps again.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(add).getNextStartedActivity().getAction());
        AppHost.allowAllFilesAccess();
        pickAndCrop(add, photo("garden.jpg", 640, 480, false));

        // The upload is done when the uploaded mark shows and the progress bar is gone.
        AppHost.waitForFrames(() -> add.findViewById(R.id.uploaded).getVisibility() == View.VISIBLE
                && add.findViewById(R.id.prograss_bar).getVisibility() == View.GONE);
        assertEquals("آپلود فایل با موفقیت به اتمام رسید", ShadowToast.getTextOfLatestToast());
        assertEquals("لطفا کمی صبر کنید ", shadowOf(add.uploadDialog).getMessage().toString());
        // Entry 1 of selectedImages is the name the server stores the file under. Its first byte
        // must be 0xFF, the first byte of a JPEG file.
        String uploaded = add.selectedImages.get(1);
        try (InputStream in = new URL(AppHost.SERVER.baseUrl() + "/uploads/" + uploaded).openStream()) {
            assertEquals((byte) 0xFF, (byte) in.read());
        }

        ((EditText) add.findViewById(R.id.description)).setText("گل های باغ ملی در بهار");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        add.findViewById(R.id.send_btn).performClick();
        AppHost.waitForFrames(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.SUCCESS_TYPE);
        // The newest image sits at index 0 of the server's images array.
        JsonObject sent = AppHost.SERVER.data().getAsJsonArray("images").get(0).getAsJsonObject();
        assertEquals("گل های باغ ملی در بهار", sent.get("description").getAsString());
        assertEquals(userId, sent.get("userId").getAsString());
        assertTrue(sent.get("image").getAsString().endsWith("/uploads/" + uploaded));
        // Confirming the success dialog closes the add screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(add.isFinishing());

        // A refresh must draw the new image's description in the grid.
        AppHost.pull(all.findViewById(R.id.swipe_refresh_layout));
        AppHost.waitForFrames(() -> grid.findViewHolderForAdapterPosition(0) != null && ReaderImagesTest.shown(all).contains("گل های باغ ملی در بهار"));

        // The images button opens the user's own list, which must show the new image too.
        all.findViewById(R.id.images_btn).performClick();
        Activity mine = AppHost.next(all);
        AppHost.waitForFrames(() -> ReaderImagesTest.shown(mine).contains("گل های باغ ملی در بهار"));
    }

    @Test
    public void anImageOverThreeMegabytesAShortDescriptionOrNoImageAreRefused() throws Exception {
        AppHost.logIn("09120000002");
        AppHost.allowAllFilesAccess();
        ImagesAllActivity all = openGrid();
        all.findViewById(R.id.send_image_layout).performClick();
        ImagesAddActivity add = AppHost.next(all);
        Uri big = photo("big.png", 1100, 1000, true);
        // Checks the file really is over 3 * 1024 * 1024 bytes before testing the refusal.
        assertTrue(new File(big.getPath()).length() > 3 * 1024 * 1024);
        pickAndCrop(add, big);

        // The refusal is the size-limit dialog, with no progress bar, no upload dialog and no
        // selected image.
        AppHost.waitForFrames(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("محدودیت حجم عکس", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals(View.GONE, add.findViewById(R.id.prograss_bar).getVisibility());
        assertNull(add.uploadDialog);
        assertTrue(add.selectedImages.isEmpty());

        // The server's image count is read now, so the end can show that no refused send added
        // one.
        int images = AppHost.SERVER.data().getAsJsonArray("images").size();
        EditText description = add.findViewById(R.id.description);
        // This description is too short, so the field shows the length error.
        description.setText("کوتاه");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        add.findViewById(R.id.send_btn).performClick();
        assertEquals(add.getString(R.string.error_edt_carocter_length_text),
                ((TextInputLayout) add.findViewById(R.id.description_input)).getError().toString());
        // A long enough description still fails, because no image was picked.
        description.setText("غروب آفتاب در کویر");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        add.findViewById(R.id.send_btn).performClick();
        assertTrue(ShadowToast.showedCustomToast(" انتخاب تصویر الزامی است. ", app.toast.ViewIds.message));
        // Waits for all pending server answers before the count is compared.
        AppHost.waitForAnswers();
        assertEquals(images, AppHost.SERVER.data().getAsJsonArray("images").size());
    }
}
