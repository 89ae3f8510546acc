/*
 * Exercises the people's messages wall opened from its home tile: paging, posting through
 * AddPeoplesTalkDialog, pull to refresh, likes and dislikes, and refusing a blank message. Each
 * outcome is checked both in the RecyclerView and in AppHost.SERVER's "messages" array, where a
 * newly posted message is expected at index 0. The tests run on a 400 by 800 dp screen, and phone
 * mode is set before each.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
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

import app.dialog.AddPeoplesTalkDialog;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** People's messages: the wall, posting a message, likes and dislikes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PeoplesMessagesTest extends AppTest {

    @Before
    public void device() {
        AppHost.phone();
    }

    /**
     * Reads a TextView inside the row bound at that adapter position; the holder is null for a row
     * not laid out, so callers wait for it first.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void wallPagesPostsAMessageAndCountsLikes() {
        // Only messages whose status is "1" are counted as listed, and two pages of ten hold at
        // most 20: 25 such messages expect 20 rows after one more page, 14 expect 14.
        int published = 0;
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("messages"))
            if (e.getAsJsonObject().get("status").getAsString().equals("1")) published++;
        int firstTwoPages = Math.min(published, 20);

        MessagesActivity wall = AppHost.openTile("حرف مردم");
        RecyclerView list = wall.findViewById(R.id.recyclerView);
        AppHost.waitForFrames(() -> list.getChildCount() > 0);
        // The first page holds ten messages.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("حرف مردم", ((TextView) wall.findViewById(R.id.titelToolbar)).getText().toString());
        // Scrolling far past the end makes the list load its next page.
        list.scrollBy(0, 100_000);
        AppHost.waitForFrames(() -> list.getAdapter().getItemCount() == firstTwoPages);

        AppHost.logIn("09120000001");
        wall.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddPeoplesTalkDialog);
        ((EditText) dialog.findViewById(R.id.edtCommentAddComments)).setText("پیاده رو خیابان باغ ملی مرمت شود");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.txtAddComment).performClick();
        // The new message is expected at the head of the server array, carrying the logged-in
        // user's id as userId.
        AppHost.waitForFrames(() -> AppHost.SERVER.data().getAsJsonArray("messages").get(0).getAsJsonObject()
                .get("message").getAsString().equals("پیاده رو خیابان باغ ملی مرمت شود"));
        JsonObject posted = AppHost.SERVER.data().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(G.getUserHelper().getUserId(), posted.get("userId").getAsString());

        // Refreshing reloads from the first page, so the new message is row 0 and the item count
        // drops back to ten.
        AppHost.pull(wall.findViewById(R.id.swipeRefreshLayout));
        AppHost.waitForFrames(() -> list.findViewHolderForAdapterPosition(0) != null
                && text(list, 0, R.id.txtText).equals("پیاده رو خیابان باغ ملی مرمت شود"));
        assertEquals(10, list.getAdapter().getItemCount());

        String id = posted.get("id").getAsString();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLike).performClick();
        AppHost.waitForFrames(() -> AppHost.item("messages", id).get("likeCount").getAsInt() == 1);
        assertEquals("1", text(list, 0, R.id.txtLik));
        // Disliking a message this user liked moves the vote: dislikeCount becomes 1 and likeCount
        // returns to 0, both on the server and in the row's labels.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dis_like).performClick();
        AppHost.waitForFrames(() -> AppHost.item("messages", id).get("dislikeCount").getAsInt() == 1);
        assertEquals(0, AppHost.item("messages", id).get("likeCount").getAsInt());
        assertEquals("0", text(list, 0, R.id.txtLik));
        assertEquals("1", text(list, 0, R.id.txtDisLike));
    }

    @Test
    public void anEmptyMessageIsRefusedAndNotSent() {
        AppHost.logIn("09120000002");
        MessagesActivity wall = AppHost.openTile("حرف مردم");
        int before = AppHost.SERVER.data().getAsJsonArray("messages").size();
        // This test opens the dialog through the send layout rather than the fab.
        wall.findViewById(R.id.layoutSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCommentAddComments)).setText("   ");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.txtAddComment).performClick();
        // Waiting for pending answers before the checks means an unchanged array size shows that
        // nothing was sent, rather than that it was not sent yet.
        AppHost.waitForAnswers();
        assertEquals(wall.getString(R.string.error_edt_caomment),
                ((TextInputLayout) dialog.findViewById(R.id.inputLayoutCommentAddComments)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(before, AppHost.SERVER.data().getAsJsonArray("messages").size());
    }
}
