/*
 * Checks PostActivity as opened with a news_id extra: its title fields, web content, image list,
 * related posts and server view count, how its named requests react to failure, video download by
 * quality, gallery paging, sharing and copying, the font size cycle and the image viewer. It reads
 * package-visible members of PostActivity directly, such as frameLayout, imageUrls and slider.
 * Expected values come from fixture items returned by AppHost.item; the view-count test reads such
 * an item again after opening to see the server's increment.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.dialog.VideoQualityDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Reading a post, opened as a list row opens it (with news_id). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PostActivityTest extends AppTest {

    @Before
    public void phone() {
        AppHost.phone();
    }

    /** Opens the post as a list row does and waits until its page is shown. */
    static PostActivity open(String id) {
        // A visible frameLayout is taken as the sign that the post's page has loaded.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("news_id", id)).setup().get();
        AppHost.waitFor(() -> post.frameLayout.getVisibility() == View.VISIBLE);
        return post;
    }

    @Test
    public void postShowsTextImagesAndRelatedPostsAndCountsTheView() {
        JsonObject data = AppHost.item("posts", "1");
        // view_count is stored as a string; it is read before opening so the increment can be
        // checked afterwards.
        int views = Integer.parseInt(data.get("view_count").getAsString());
        PostActivity post = open("1");
        assertEquals(View.GONE, post.shimmerLayout.getVisibility());
        View strip = post.findViewById(R.id.toolbar_color); // the toolbar's backdrop, not a cover over the picture
        assertEquals(post.findViewById(R.id.toolbar).getHeight(), strip.getHeight());
        // The toolbar backdrop must match the toolbar's height and be shorter than the cover
        // image.
        assertTrue(strip.getHeight() < post.findViewById(R.id.image).getHeight());
        assertEquals(data.get("title").getAsString(), post.postTitle.getText().toString());
        assertEquals(data.get("short_title").getAsString(), post.shortTitle.getText().toString());
        assertEquals(data.get("author").getAsString(), post.writerText.getText().toString());
        // The web view's last loaded HTML must contain both the lead and a sentence from the body.
        String page = shadowOf(post.contentWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(data.get("lead").getAsString()) && page.contains("کتابخانه عمومی جدید شهر امروز"));
        // imageUrls lists the cover first, then the inline image, whose path is resolved against
        // the server's base URL.
        assertEquals(Arrays.asList(data.get("image").getAsString(), AppHost.SERVER.baseUrl() + "/uploads/post-1-inline.jpg"), post.imageUrls);
        RecyclerView related = post.findViewById(R.id.recommended_posts_recycler_view);
        assertEquals(4, related.getAdapter().getItemCount());
        // data is polled again after opening; the check passes once its view_count reads one more
        // than before.
        AppHost.waitFor(() -> Integer.parseInt(data.get("view_count").getAsString()) == views + 1);
    }

    @Test
    public void failedViewCountKeepsThePostWhileAFailedLoadOffersRetry() {
        PostActivity post = open("2");
        // An ANError with code 0 and a "connectionError" detail stands for having no connection.
        ANError offline = new ANError(0, null, "connectionError", null, null);
        // The second argument names the request: a failed "insertNewView" shows no dialog and
        // keeps the post, while a failed "readPost" shows a SweetAlertDialog.
        post.createResponseListener(false, "insertNewView").onError(offline);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(post.isFinishing());
        assertEquals(View.VISIBLE, post.frameLayout.getVisibility());

        post.createResponseListener(false, "readPost").onError(offline);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void videoPostPlaysAndDownloadsInTheChosenQuality() {
        JsonObject data = AppHost.item("posts", "6");
        PostActivity post = open("6");
        // For a video post, videoPath is the fixture's link and the play overlay is hidden.
        assertEquals(data.get("link").getAsString(), post.videoPath);
        assertEquals(View.GONE, post.findViewById(R.id.layout_click_play).getVisibility());

        post.findViewById(R.id.download_btn).performClick();
        VideoQualityDialog dialog = (VideoQualityDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.video720).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.video480).getVisibility());
        // Only the 720 and 480 choices are offered for this post; 360 and 240 stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.video360).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.video240).getVisibility());
        AppHost.allowAllFilesAccess();
        File[] before = G.downloadDir.listFiles();
        // listFiles returns null when the directory does not exist yet, which counts as zero
        // files.
        int count = before == null ? 0 : before.length;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        dialog.findViewById(R.id.video480).performClick();
        AppHost.waitFor(() -> {
            // Passes once a non-empty file named video_*.mp4 exists and the directory holds
            // exactly one file more than before.
            File[] files = G.downloadDir.listFiles((dir, name) -> name.startsWith("video_") && name.endsWith(".mp4"));
            return files != null && files.length > 0 && G.downloadDir.listFiles().length == count + 1 && files[0].length() > 0;
        });
    }

    @Test
    public void galleryPostPagesThroughItsImages() {
        JsonObject data = AppHost.item("posts", "8");
        PostActivity post = open("8");
        // The expected set is the gallery images plus the cover; comparing as sets ignores order
        // and repeats, so the next assertion checks that the cover comes first.
        java.util.Set<String> images = new java.util.HashSet<>();
        data.getAsJsonArray("images").forEach(e -> images.add(e.getAsString()));
        images.add(data.get("image").getAsString());
        assertEquals(images, new java.util.HashSet<>(post.imageUrls));
        assertEquals(data.get("image").getAsString(), post.imageUrls.get(0));
        // The label shows the number of images followed by the Persian word for images.
        assertEquals(post.imageUrls.size() + " عکس", post.imageCountText.getText().toString());
        int first = post.slider.getCurrentPosition();
        post.rightButton.performClick();
        // The right button advances one image and wraps at the end, so with three images position
        // 2 goes to 0; the left button goes back to the start position.
        assertEquals((first + 1) % post.imageUrls.size(), post.slider.getCurrentPosition());
        post.leftButton.performClick();
        assertEquals(first, post.slider.getCurrentPosition());
    }

    @Test
    public void shareAndCopyGiveTheTextAndLinkAndTheTextSizeCycles() {
        JsonObject data = AppHost.item("posts", "1");
        PostActivity post = open("1");
        post.findViewById(R.id.share_btn).performClick();
        Intent send = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the post's title and its p=1 link.
        assertTrue(shared.contains(data.get("title").getAsString()) && shared.contains("https://www.cyrofen.ir/post/?p=1"));

        post.findViewById(R.id.copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) G.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(data.get("title").getAsString()));

        int[] sizes = new int[3];
        for (int i = 0; i < 3; i++) {
            post.findViewById(R.id.change_size_btn).performClick();
            sizes[i] = post.contentWebView.getSettings().getDefaultFontSize();
        }
        // Three clicks of the size button must give default font sizes 22, 15 and 18 in that
        // order, so the size cycles and wraps around.
        assertEquals("[22, 15, 18]", Arrays.toString(sizes));
    }

    @Test
    public void tappedImageOpensTheViewerAtThatImage() throws Exception {
        PostActivity post = open("1");
        // WebLinkBridge is an inner class built on this activity; opening the second URL starts
        // the viewer at index 1 with the label for image 2 of 2, while tapping the cover starts it
        // at 0.
        post.new WebLinkBridge(post).openImage(post.imageUrls.get(1));
        FullScreenViewActivity viewer = AppHost.next(post);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("عکس 2 / 2", ((TextView) viewer.findViewById(R.id.textView)).getText().toString());

        post.findViewById(R.id.image).performClick();
        FullScreenViewActivity cover = AppHost.next(post);
        assertEquals(0, ((ViewPager) cover.findViewById(R.id.pager)).getCurrentItem());
    }
}
