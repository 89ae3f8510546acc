/*
 * Drives the readers' images screens against the fake server: the paged grid, one image with its
 * views, likes, recommendations and full-screen viewer, and comments that are added, replied to,
 * liked and paged. Expected values come from the server's JSON, read before and after each action.
 * The server objects are the live ones, so waits on them see updates. The helpers open,
 * lastComment and send are shared with SendImageTest.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import app.dialog.AddCommentDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Readers' images: the grid and one image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ReaderImagesTest extends AppTest {

    /**
     * Every test here runs with the phone setup from AppHost.
     */
    @Before
    public void device() {
        AppHost.phone();
    }

    /**
     * Collects the texts of every view in the window. The asserts check what the reader actually
     * sees, not adapter data.
     */
    static List<String> shown(android.app.Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void gridFromWorldTabPagesAndOpensImage() {
        // Only images with status "1" are shown. The grid stops at 20, so with 25 published the
        // expected count is 20, and with 14 it is 14.
        int published = 0;
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("images"))
            if (e.getAsJsonObject().get("status").getAsString().equals("1")) published++;
        int expected = Math.min(published, 20);

        ImagesAllActivity all = AppHost.openTile("تصاویر شما");
        RecyclerView grid = all.findViewById(R.id.recycler_view);
        AppHost.waitForFrames(() -> grid.getChildCount() > 0);
        // The first page holds 10 items whatever the server has.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertTrue(shown(all).contains("تصاویر شما"));

        // A scroll far past the end reaches the last row, which asks for the next page.
        grid.scrollBy(0, 100_000);
        AppHost.waitForFrames(() -> grid.getAdapter().getItemCount() == expected);

        // Scrolls back so the first row's view holder exists and can be clicked.
        grid.scrollToPosition(0);
        AppHost.waitForFrames(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(ImagesSingleActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen must get the id of the first image in the server's array.
        assertEquals(AppHost.SERVER.data().getAsJsonArray("images").get(0).getAsJsonObject().get("id").getAsString(),
                opened.getStringExtra("image_id"));
    }

    @Test
    public void oneImageShowsItsDetailsCountsTheViewLikesAndOpensTheViewer() {
        // The counts are read before opening, because opening the image adds one view on the
        // server.
        JsonObject stored = AppHost.item("images", "1");
        int views = stored.get("viewCount").getAsInt();
        int likes = stored.get("likeCount").getAsInt();

        ImagesSingleActivity single = open("1");
        RecyclerView comments = single.findViewById(R.id.comments_recycler_view);
        RecyclerView recommended = single.findViewById(R.id.recommended_images_recycler_view);
        // The wait also covers the view count, so the later asserts run after the server recorded
        // the visit.
        AppHost.waitForFrames(() -> comments.getChildCount() > 0 && recommended.getChildCount() > 0
                && AppHost.item("images", "1").get("viewCount").getAsInt() == views + 1);
        List<String> texts = shown(single);
        assertTrue(texts.toString(), texts.contains("غروب در کوه های اطراف شهر"));
        assertTrue(texts.contains("مریم احمدی"));
        assertTrue(texts.contains("1403/05/12"));
        assertTrue(texts.contains("عکس زیبایی است."));
        assertEquals(String.valueOf(likes), ((TextView) single.findViewById(R.id.like_count)).getText().toString());

        recommended.getChildAt(0).findViewById(R.id.card_view_item).performClick();
        Intent other = shadowOf(single).getNextStartedActivity();
        assertEquals(ImagesSingleActivity.class.getName(), other.getComponent().getClassName());
        // The expected recommendation is the first published image in server order other than
        // image 1 itself.
        String firstOther = null;
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("images"))
            if (firstOther == null && e.getAsJsonObject().get("status").getAsString().equals("1") && !e.getAsJsonObject().get("id").getAsString().equals("1"))
                firstOther = e.getAsJsonObject().get("id").getAsString();
        assertEquals(firstOther, other.getStringExtra("image_id"));

        // A like must raise the server's count by one and record this device's id under _likes.
        single.findViewById(R.id.like_layoutx).performClick();
        AppHost.waitForFrames(() -> AppHost.item("images", "1").get("likeCount").getAsInt() == likes + 1);
        assertEquals(String.valueOf(likes + 1), ((TextView) single.findViewById(R.id.like_count)).getText().toString());
        assertTrue(AppHost.item("images", "1").getAsJsonObject("_likes").has(G.deviceId));

        View picture = single.findViewById(R.id.image);
        // A real down and up at (10,10), 50 ms apart, goes through the view's touch handling
        // rather than performClick. The viewer is opened from that handling.
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.waitForFrames(() -> shadowOf(single).peekNextStartedActivity() != null);
        FullScreenViewActivity viewer = AppHost.next(single);
        assertTrue(shown(viewer).contains("عکس 1 / 1"));
        // The viewer gets the stored image address as the first entry of its "pic" list.
        assertEquals(stored.get("image").getAsString(), viewer.getIntent().getStringArrayListExtra("pic").get(0));
    }

    /**
     * Opens one image directly with its image_id extra, skipping the grid.
     */
    static ImagesSingleActivity open(String imageId) {
        return Robolectric.buildActivity(ImagesSingleActivity.class,
                new Intent(G.getContext(), ImagesSingleActivity.class).putExtra("image_id", imageId)).setup().get();
    }

    /**
     * Takes the last element of the server's comments array, where new comments are expected to
     * land. An empty array would fail here.
     */
    static JsonObject lastComment() {
        JsonArray all = AppHost.SERVER.data().getAsJsonArray("comments");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Writes the text in the add-comment dialog now shown and sends it. */
    static void send(String text) {
        // The add-comment dialog must be the latest dialog, or the text would go to the wrong
        // window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddCommentDialog);
        ((EditText) dialog.findViewById(R.id.edtCommentAddComments)).setText(text);
        // Moves the test clock on by one second before the send tap, as these tests do before each
        // send tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.txtAdd).performClick();
        // Returns only after the server's newest comment has this text, so callers can read it at
        // once.
        AppHost.waitForFrames(() -> lastComment().get("content").getAsString().equals(text));
    }

    @Test
    public void commentsOnAnImageAreAddedRepliedAndLiked() {
        AppHost.logIn("09120000001");
        ImagesSingleActivity single = open("2");
        RecyclerView comments = single.findViewById(R.id.comments_recycler_view);
        // Image 2 starts with no comments, so the empty text is shown.
        AppHost.waitForFrames(() -> single.findViewById(R.id.comments_empty_text).isShown());

        single.findViewById(R.id.comment_btn).performClick();
        send("چه عکس خوبی از میدان");
        JsonObject comment = lastComment();
        assertEquals("2", comment.get("uploaded_image_id").getAsString());
        // The logged-in user's author id is "1".
        assertEquals("1", comment.get("author_id").getAsString());

        // A pull-to-refresh reloads the list so the new comment is drawn.
        AppHost.pull(single.findViewById(R.id.swipe_refresh_layout));
        AppHost.waitForFrames(() -> comments.getChildCount() == 1);
        // The row's more button opens the reply dialog. The reply's parent_comment must be the
        // first comment's id.
        comments.getChildAt(0).findViewById(R.id.txtCommet_more).performClick();
        send("ممنون از شما");
        assertEquals(comment.get("id").getAsString(), lastComment().get("parent_comment").getAsString());

        comments.getChildAt(0).findViewById(R.id.imgLike).performClick();
        // The comment object is the one held in the server data, so this wait sees the server's
        // update in place.
        AppHost.waitForFrames(() -> comment.get("like_count").getAsInt() == 1);
        assertEquals("like", comment.getAsJsonObject("_votes").get(G.deviceId).getAsString());

        AppHost.pull(single.findViewById(R.id.swipe_refresh_layout));
        AppHost.waitForFrames(() -> comments.getChildCount() == 2);
        // After the refresh the reply is drawn as the second row with view type 2.
        assertEquals(2, comments.getAdapter().getItemViewType(1));
        assertTrue(shown(single).contains("ممنون از شما"));
        assertEquals("1", ((TextView) comments.getChildAt(0).findViewById(R.id.txtLik)).getText().toString());
    }

    @Test
    public void theNextPageOfCommentsIsDrawnWhenTheReaderScrollsToTheEnd() {
        // Twelve comments are posted straight to the server on image 5, two more than one page.
        for (int i = 1; i <= 12; i++) AppHost.post("/app-api/comment/addCommentImageUploadNew", "news_id=5&content=comment" + i);
        ImagesSingleActivity single = open("5");
        RecyclerView comments = single.findViewById(R.id.comments_recycler_view);
        // Only the first page of 10 is drawn at first.
        AppHost.waitForFrames(() -> comments.getChildCount() == 10);
        NestedScrollView scroll = single.findViewById(R.id.nested_scroll_view);
        // Scrolls to the very bottom: content height minus viewport height. Reaching the end loads
        // the remaining 2.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        AppHost.waitForFrames(() -> comments.getChildCount() == 12);
        assertTrue(shown(single).containsAll(java.util.Arrays.asList("comment1", "comment2")));
    }
}
