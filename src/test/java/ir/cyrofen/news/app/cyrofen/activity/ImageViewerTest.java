/*
 * Opens the full-screen image viewer directly, with an intent carrying a list of image URLs and a
 * start position, as the gallery slider sends them. The download test first sees a request for
 * all-files access, grants it, waits for the success notification and compares the saved file byte
 * for byte with what the server serves. Sharing then sends the shown image through a chooser,
 * using a content URI from the app's file provider. The second test checks that a null position
 * starts at the first image and that the counter follows swipes.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** The full-screen viewer: from the tapped image, download the shown one with its notification, share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class ImageViewerTest extends AppTest {

    /**
     * Every test runs in phone mode, set up before the viewer opens.
     */
    @Before
    public void phone() {
        AppHost.phone();
    }

    /** The gallery post's images, as GallerySlider sends them. */
    static ArrayList<String> gallery() {
        // The gallery post is the first post with exactly three images; its URLs are returned in
        // server order.
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("images").getAsJsonArray().size() == 3) {
                ArrayList<String> urls = new ArrayList<>();
                for (JsonElement u : p.getAsJsonArray("images")) urls.add(u.getAsString());
                return urls;
            }
        }
        throw new AssertionError("no gallery");
    }

    static FullScreenViewActivity open(ArrayList<String> pic, String position) {
        // The position is passed as a string, and the title extra is explicitly null.
        Intent intent = new Intent(G.getContext(), FullScreenViewActivity.class)
                .putExtra("pic", pic).putExtra("position", position).putExtra("titel", (String) null);
        return Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
    }

    static byte[] served(String url) throws Exception {
        // Reads the image straight from the test server, so the downloaded file can be compared
        // with it.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadsAndSharesTheShownImage() throws Exception {
        ArrayList<String> pic = gallery();
        FullScreenViewActivity viewer = open(pic, "1");
        ViewPager pager = viewer.findViewById(R.id.pager);
        // With position "1" of three images, the counter shows the total and the one-based
        // position.
        assertEquals("عکس 3 / 2", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());
        // Waits until the pager has laid out more than one page and sits on item 1.
        AppHost.waitForFrames(() -> pager.getChildCount() > 1 && pager.getCurrentItem() == 1);

        viewer.findViewById(R.id.btnDowanload).performClick();
        // Without all-files access, the first tap opens the system settings page for that
        // permission and downloads nothing.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(viewer).getNextStartedActivity().getAction());
        AppHost.allowAllFilesAccess();
        viewer.findViewById(R.id.btnDowanload).performClick();
        NotificationManager notifications = G.getContext().getSystemService(NotificationManager.class);
        // A one-element array lets the lambda hand out the notification it found.
        Notification[] done = new Notification[1];
        AppHost.waitForFrames(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications())
                if ("دانلود با موفقیت انجام شد".equals(shadowOf(n).getContentText().toString())) done[0] = n;
            return done[0] != null;
        });
        // The notification title is the saved file's name in the app's download folder.
        File file = new File(G.downloadDir, shadowOf(done[0]).getContentTitle().toString());
        assertArrayEquals(served(pic.get(1)), Files.readAllBytes(file.toPath()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Any progress notification must be gone by now, leaving only the success one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Sharing waits until no laid-out page still shows its progress bar.
        AppHost.waitForFrames(() -> allLoaded(pager));
        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's file provider authority, after being written as
        // temp.jpg in the temp folder.
        assertEquals("ir.cyrofen.app.provider", stream.getAuthority());
        assertTrue(new File(G.tempDir, "temp.jpg").length() > 0);
    }

    static boolean allLoaded(ViewPager pager) {
        // Returns false as soon as any laid-out page still shows its progress bar; pages the pager
        // has not created yet are not checked.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.progressBar).getVisibility() != View.GONE) return false;
        return true;
    }

    @Test
    public void aNullPositionOpensAtTheFirstImageAndSwipesOn() {
        FullScreenViewActivity viewer = open(gallery(), null);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // A null position opens at item 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("عکس 3 / 1", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());
        // setCurrentItem updates the counter at once, without idling the looper.
        pager.setCurrentItem(2);
        assertEquals("عکس 3 / 3", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());
    }
}
