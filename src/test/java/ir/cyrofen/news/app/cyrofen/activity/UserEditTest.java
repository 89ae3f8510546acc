/*
 * Exercises the profile editor against the server AppHost talks to. The tests cover a full edit
 * saved with the edit button, reloading a profile saved by a direct server post, name-length
 * validation, and the avatar's all-files permission and size limit. Each test logs in its own
 * phone number, so server user records don't clash. The avatar helpers run in order: tap waits out
 * the editor's 1 s tap guard, openCropper checks that the cropper was started for a result, and
 * crop answers that request with a generated PNG.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.canhub.cropper.CropImageActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import app.toast.ViewIds;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.model.User;
import testsupport.AppHost;
import testsupport.AppTest;

/** Editing my profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class UserEditTest extends AppTest {

    @Before
    public void phone() {
        AppHost.phone();
    }

    /** Taps a view of the editor, which counts taps closer than 1 s as one. */
    private static void tap(Activity edit, int id) {
        // The main looper's clock is advanced a full second first, so a tap soon after an earlier
        // one is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(id).performClick();
    }

    /** Taps the avatar and returns the cropper's start, which must follow. */
    private static Intent openCropper(UserEditActivity edit) {
        tap(edit, R.id.image);
        // The assertion below fails if anything other than CropImageActivity was started for a
        // result.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** The cropper's answer: a picture (a PNG, padded to the size when one is given). */
    private static void crop(UserEditActivity edit, Intent crop, int size) throws Exception {
        // The size is part of the file name, so pictures built with different sizes don't
        // overwrite each other in the cache directory.
        File png = new File(edit.getCacheDir(), "picked" + size + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Zero bytes are appended after the PNG data until the file reaches size bytes. With
            // size 0, or any size below the PNG's length, nothing is added. Example: 3 * 1024 *
            // 1024 + 2048 gives a 3147776-byte file, just over 3 MB.
            if (size > png.length()) out.write(new byte[size - (int) png.length()]);
        }
        // Delivers RESULT_OK with the file URI as data to the pending cropper request, as if the
        // user had finished cropping.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void myProfileIsSavedOnTheServerAndInTheSession() throws Exception {
        // logIn returns the server's user id, which is used below to read the stored record.
        String id = AppHost.logIn("09121231001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.edit_account).performClick();
        UserEditActivity edit = AppHost.next(main);
        for (int text : new int[]{R.id.title_toolbar, R.id.edit_btn, R.id.change_image_text})
            assertEquals(Color.WHITE, ((TextView) edit.findViewById(text)).getCurrentTextColor()); // readable on the blue bar

        ((EditText) edit.findViewById(R.id.name)).setText("سارا نیکو");
        ((EditText) edit.findViewById(R.id.biography)).setText("عکاس");
        edit.findViewById(R.id.gender_female).performClick();
        edit.findViewById(R.id.birthday).performClick();
        // The birthday tap shows a dialog fragment tagged Datepickerdialog through the platform
        // fragment manager, not the support one.
        AppHost.waitFor(() -> edit.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) edit.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        // The first NumberPicker's parent is taken as the row of wheels, whose children 0, 1 and 2
        // are set as year, month and day. The month wheel is set to 5, yet the saved birthday
        // reads 1375/6/12, so the stored month is one more than the wheel value.
        ViewGroup wheels = (ViewGroup) AppHost.find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>()).get(0).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(1375);
        ((NumberPicker) wheels.getChildAt(1)).setValue(5);
        ((NumberPicker) wheels.getChildAt(2)).setValue(12);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((Spinner) edit.findViewById(R.id.city_spinner)).setSelection(3);
        // Spinner position 3 fills the city text; the next test shows that this city maps back to
        // position 3.
        AppHost.waitFor(() -> "خانوک".equals(((TextView) edit.findViewById(R.id.city)).getText().toString()));
        // Without this grant, the avatar tap opens the all-files settings page instead of the
        // cropper, as the last test checks.
        AppHost.allowAllFilesAccess();
        // Size 0 leaves the PNG unpadded.
        crop(edit, openCropper(edit), 0);
        // Key 1 of uploadedImages is filled once the picked picture has been uploaded; the test
        // waits for it before saving.
        AppHost.waitFor(() -> edit.uploadedImages.get(1) != null);
        tap(edit, R.id.edit_btn);
        // The editor finishes itself after saving, and the server record is read only after that.
        AppHost.waitFor(edit::isFinishing);

        JsonObject saved = AppHost.item("users", id);
        assertEquals("سارا نیکو", saved.get("name").getAsString());
        assertEquals("عکاس", saved.get("biography").getAsString());
        // The female button is stored as gender 1; in the next test, gender 0 checks the first
        // radio button.
        assertEquals("1", saved.get("gender").getAsString());
        assertEquals("1375/6/12", saved.get("birthday").getAsString());
        assertEquals("خانوک", saved.get("city").getAsString());
        // Only the first two bytes of the stored image are read. FF D8 is the JPEG start-of-image
        // marker, although the picked file was a PNG.
        byte[] head = new byte[2];
        try (InputStream in = new URL(saved.get("image").getAsString()).openStream()) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]); // the picked PNG was compressed to a JPEG
        assertEquals((byte) 0xD8, head[1]);
        // The session is updated along with the server, including the new image URL.
        User session = G.getUserHelper().getUser();
        assertEquals("سارا نیکو", session.getName());
        assertEquals("1375/6/12", session.getBirthday());
        assertEquals(saved.get("image").getAsString(), session.getImage());
        assertTrue(AppHost.next(edit) instanceof MainActivity);
    }

    @Test
    public void theSavedProfileFillsTheEditor() {
        String id = AppHost.logIn("09121231002");
        // The profile is written straight to the server, then the same number logs in again before
        // the editor is built, and the editor is expected to show these fields.
        AppHost.post("/app-api/user/updateUser", "user_id=" + id + "&name=" + URLEncoder.encode("علی", StandardCharsets.UTF_8)
                + "&gender=0&birthday=1360/2/3&city=" + URLEncoder.encode("خانوک", StandardCharsets.UTF_8));
        AppHost.logIn("09121231002");
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        assertEquals("علی", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("1360/2/3", ((EditText) edit.findViewById(R.id.birthday)).getText().toString());
        RadioGroup gender = edit.findViewById(R.id.gender);
        // Gender 0 corresponds to the group's first radio button.
        assertEquals(gender.getChildAt(0).getId(), gender.getCheckedRadioButtonId());
        assertEquals("خانوک", ((TextView) edit.findViewById(R.id.city)).getText().toString());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.city_spinner)).getSelectedItemPosition());
    }

    @Test
    public void aNameMustHave1To35Characters() {
        String id = AppHost.logIn("09121231003");
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        // Two failing cases: an empty name, and a 36-character name, one more than the 35 allowed.
        // Each must show its own custom toast.
        String[][] cases = {{"", "لطفا نام و نام خانوادگی را وارد کنید."},
                {"ا".repeat(36), "تعداد کارکتر های نام بیش از حد مجاز میباشد."}};
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.name)).setText(c[0]);
            // tap waits a second first, so the second case is not swallowed as a repeat of the
            // first.
            tap(edit, R.id.edit_btn);
            assertTrue(c[1], ShadowToast.showedCustomToast(c[1], ViewIds.message));
        }
        // Neither attempt reached the server: the new user's name is still empty, and the editor
        // stays open.
        assertEquals("", AppHost.item("users", id).get("name").getAsString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void theAvatarNeedsAllFilesAccessAndAtMost3Mb() throws Exception {
        AppHost.logIn("09121231004");
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        tap(edit, R.id.image);
        // Without all-files access, the avatar tap starts the system's manage-all-files permission
        // page rather than the cropper.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(edit).getNextStartedActivity().getAction());

        AppHost.allowAllFilesAccess();
        // 3147776 bytes is 2048 bytes over 3 MB, so the picture must be rejected with the size
        // toast.
        crop(edit, openCropper(edit), 3 * 1024 * 1024 + 2048);
        AppHost.waitFor(() -> ShadowToast.showedCustomToast(" متاسفانه حجم عکس بیش از 3 مگابایت است ", ViewIds.message));
        // Nothing was uploaded and the progress bar is hidden again, so the editor is left idle
        // after the rejection.
        assertTrue(edit.uploadedImages.isEmpty());
        assertEquals(View.GONE, edit.findViewById(R.id.prograss_bar).getVisibility());
    }
}
