/*
 * Covers a post's comments and reports on PostActivity pages opened through PostActivityTest.open.
 * Attached comment rows are summarised as "view type, space, text": type 1 rows are top-level
 * comments, and a type 2 row is expected right after its parent. Each dialog is opened and filled
 * through write, which advances the clock around the click and the typing. Results are checked in
 * AppHost.SERVER's "comments" and "reports" arrays by their size and by the fields of the newly
 * appended entry.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.AddCommentDialog;
import app.dialog.ReportDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** The comments of a post, and reporting a post or a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PostCommentsTest extends AppTest {

    /** G keeps the session across tests: each starts logged out. */
    @Before
    public void phone() {
        AppHost.phone();
        G.getUserHelper().logout();
    }

    private static JsonArray store(String list) {
        JsonArray a = AppHost.SERVER.data().getAsJsonArray(list);
        // A list the server does not hold yet reads as an empty array, so counting starts at zero.
        return a == null ? new JsonArray() : a;
    }

    private static String content(String commentId) {
        return AppHost.item("comments", commentId).get("content").getAsString();
    }

    private static RecyclerView comments(PostActivity post) {
        return post.findViewById(R.id.comments_recycler_view);
    }

    /** The shown comment rows: [view type, text]. */
    private static List<String> rows(PostActivity post) {
        List<String> out = new ArrayList<>();
        RecyclerView list = comments(post);
        // Only rows attached to the RecyclerView are read, so comments scrolled out of view are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(list.getChildViewHolder(row).getItemViewType() + " " + ((TextView) row.findViewById(R.id.txtText)).getText());
        }
        return out;
    }

    /**
     * Returns the first attached row whose text equals the given text, and fails with the list of
     * shown rows when none does.
     */
    private static View row(PostActivity post, String text) {
        RecyclerView list = comments(post);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtText)).getText().toString().equals(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rows(post));
    }

    private static PostActivity openWithComments(String id) {
        PostActivity post = PostActivityTest.open(id);
        AppHost.waitForFrames(() -> comments(post).getChildCount() > 0);
        return post;
    }

    /**
     * The cast is unchecked, so a dialog of another type fails with a ClassCastException where the
     * caller assigns it; the field gets focus before its text is set.
     */
    private static <T extends Dialog> T write(View button, int field, String text) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        button.performClick();
        T dialog = (T) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        return dialog;
    }

    @Test
    public void commentsAreThreadedAndPagedAndAReaderAddsACommentAndAReplyThatShow() throws Exception {
        String user = AppHost.logIn("09120000001");
        PostActivity post = openWithComments("1");
        // The first page holds ten comments.
        assertEquals(10, comments(post).getAdapter().getItemCount());

        NestedScrollView scroll = post.findViewById(R.id.nested_scroll_view);
        AppHost.waitForFrames(() -> {
            // Scrolls to the bottom on each frame until the reply to comment 2, which is comment
            // 3, appears; that reply lies past the first page.
            scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
            return rows(post).contains("2 " + content("3"));
        });
        assertTrue(comments(post).getAdapter().getItemCount() > 10);
        List<String> rows = rows(post);
        int parent = rows.indexOf("1 " + content("2"));
        // Replies are expected directly below their parent: comment 3 under comment 2, and comment
        // 7 under comment 1.
        assertEquals("2 " + content("3"), rows.get(parent + 1));
        assertEquals("2 " + content("7"), rows.get(rows.indexOf("1 " + content("1")) + 1));

        int count = store("comments").size();
        AddCommentDialog add = write(post.findViewById(R.id.comment_btn), R.id.edtCommentAddComments, "کتابخانه خیلی خوب است");
        add.findViewById(R.id.txtAdd).performClick();
        AppHost.waitForFrames(() -> store("comments").size() == count + 1);
        // The new comment is appended at the old size, with post_id 1 and the logged-in user as
        // author_id.
        JsonObject added = store("comments").get(count).getAsJsonObject();
        assertEquals("1", added.get("post_id").getAsString());
        assertEquals(user, added.get("author_id").getAsString());

        // A reply starts from the parent row's txtCommet_more, and the stored reply has
        // parent_comment "2".
        AddCommentDialog reply = write(row(post, content("2")).findViewById(R.id.txtCommet_more),
                R.id.edtCommentAddComments, "ممنون از پاسخ شما");
        reply.findViewById(R.id.txtAdd).performClick();
        AppHost.waitForFrames(() -> store("comments").size() == count + 2);
        assertEquals("2", store("comments").get(count + 1).getAsJsonObject().get("parent_comment").getAsString());

        AppHost.pull(post.findViewById(R.id.swipe_refresh_layout));
        // After a refresh the new top-level comment is the first row.
        AppHost.waitForFrames(() -> !rows(post).isEmpty() && rows(post).get(0).equals("1 کتابخانه خیلی خوب است"));
    }

    @Test
    public void emptyCommentIsRefusedAndAGuestIsSentToLogin() {
        PostActivity guest = openWithComments("1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // A guest who taps comment, or like on a row, is sent to UserLoginActivity each time.
        guest.findViewById(R.id.comment_btn).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        comments(guest).getChildAt(0).findViewById(R.id.imgLike).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        AppHost.logIn("09120000001");
        int count = store("comments").size();
        AddCommentDialog empty = write(guest.findViewById(R.id.comment_btn), R.id.edtCommentAddComments, "   ");
        empty.findViewById(R.id.txtAdd).performClick();
        // Waiting for pending answers makes the unchanged size show that nothing was sent.
        AppHost.waitForAnswers();
        assertTrue(empty.isShowing());
        assertNotNull(((TextInputLayout) empty.findViewById(R.id.inputLayoutCommentAddComments)).getError());
        assertEquals(count, store("comments").size());
    }

    @Test
    public void likesAndDislikesAreCountedOnTheServer() {
        AppHost.logIn("09120000002");
        PostActivity post = openWithComments("1");
        String text = ((TextView) comments(post).getChildAt(0).findViewById(R.id.txtText)).getText().toString();
        JsonObject first = null;
        // The loop does not stop at a match, so if two comments shared this text the later one
        // would be used.
        for (JsonElement e : store("comments"))
            if (e.getAsJsonObject().get("content").getAsString().equals(text)) first = e.getAsJsonObject();
        JsonObject c = first;
        int likes = c.get("like_count").getAsInt(), dislikes = c.get("dislike_count").getAsInt();
        View row = row(post, text);
        row.findViewById(R.id.imgLike).performClick();
        AppHost.waitForFrames(() -> c.get("like_count").getAsInt() == likes + 1);
        assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.txtLik)).getText().toString());
        row.findViewById(R.id.dis_like).performClick();
        // Disliking after liking moves the vote: like_count goes back to its start value and
        // dislike_count rises by one.
        AppHost.waitForFrames(() -> c.get("like_count").getAsInt() == likes && c.get("dislike_count").getAsInt() == dislikes + 1);
    }

    @Test
    public void reportsOfAPostAndACommentReachTheServerAndAnEmptyReasonIsRefused() {
        PostActivity post = openWithComments("1");
        int count = store("reports").size();
        ReportDialog empty = write(post.findViewById(R.id.report_btn), R.id.edtReportNews, "  ");
        empty.findViewById(R.id.txtSendReportNews).performClick();
        // A blank reason is refused at once with an error; the dialog is dismissed before the next
        // report opens.
        assertTrue(empty.isShowing());
        assertNotNull(((TextInputLayout) empty.findViewById(R.id.inputLayoutReportNews)).getError());
        empty.dismiss();

        ReportDialog report = write(post.findViewById(R.id.report_btn), R.id.edtReportNews, "این خبر نادرست است");
        report.findViewById(R.id.txtSendReportNews).performClick();
        AppHost.waitForFrames(() -> store("reports").size() == count + 1);
        JsonObject sent = store("reports").get(count).getAsJsonObject();
        // A report on the post is stored as type "News" with news_id "1"; one opened from a
        // comment row's txtTietlComment3 is stored as "Comment PostActivity".
        assertEquals("News", sent.get("TypeReport").getAsString());
        assertEquals("1", sent.get("news_id").getAsString());

        View row = comments(post).getChildAt(0);
        ReportDialog onComment = write(row.findViewById(R.id.txtTietlComment3), R.id.edtReportNews, "این نظر توهین آمیز است");
        onComment.findViewById(R.id.txtSendReportNews).performClick();
        AppHost.waitForFrames(() -> store("reports").size() == count + 2);
        assertEquals("Comment PostActivity", store("reports").get(count + 1).getAsJsonObject().get("TypeReport").getAsString());
    }
}
