/*
 * Covers the screens where users manage their own comments, ads, messages and images.
 * newUserWithContent logs in a fresh user and posts one item of each kind straight to the server.
 * open starts UserManageActivity on one tab through the myFragment extra. row waits for the list
 * row holding a text, and shown waits for the sheet that tapping it opens. confirm presses the
 * newest alert's positive button, and onServer then reads the server's JSON arrays directly. Each
 * test has its own phone number and word, so items from different tests are told apart.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bottomsheet.CommentActionSheet;
import app.bottomsheet.ImageUploadActionSheet;
import app.bottomsheet.MessageOptionsSheet;
import app.dialog.AddCommentDialog2;
import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** Managing my comments, ads, messages and images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class UserManageTest extends AppTest {

    /**
     * URL-encodes form values as UTF-8, which the Persian texts in request bodies need.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A new user, logged in, with one comment, message, image and ad, each named by the word. */
    private static void newUserWithContent(String phone, String word) {
        String id = AppHost.logIn(phone);
        // Pairs of endpoint and form body. user_id is appended to each body below, and each reply
        // must contain "error":false or the test stops there. The ad's options are a JSON object,
        // URL-encoded as one form field.
        String[][] posts = {{"/app-api/comment/insertNewComment", "news_id=1&content=" + enc("نظر " + word)},
                {"/app-api/messages/insertNewMessages", "content=" + enc("پیام " + word)},
                {"/app-api/images/setImageUploaed", "image=pic.jpg&description=" + enc("عکس " + word)},
                {"/api_bazar/post/insertPost", "category_id=21&state=1&options=" + enc("{\"1\":\"1000\"}") + "&title=" + enc("آگهی " + word)}};
        for (String[] p : posts) assertTrue(AppHost.post(p[0], p[1] + "&user_id=" + id).contains("\"error\":false"));
    }

    /** The manage screen with the extra the drawer puts. */
    private static UserManageActivity open(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManageActivity.class).putExtra("myFragment", tab);
        return Robolectric.buildActivity(UserManageActivity.class, intent).setup().get();
    }

    /** The sheet (or other fragment) of this type the screen shows, once it is there. */
    private static <T extends Fragment> T shown(UserManageActivity manage, Class<T> type) {
        // Matches are collected on every poll. Only fragments that already have a view count, so a
        // sheet that was added but not yet inflated is skipped. The first match is returned.
        List<T> found = new ArrayList<>();
        AppHost.waitFor(() -> {
            for (Fragment f : manage.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The shown row holding the text, once the list has it. */
    private static View row(UserManageActivity manage, String text) {
        // A one-element array lets the lambda store its result. Only children currently laid out
        // in the RecyclerView are searched, and if several rows hold the text, the last one found
        // wins.
        View[] found = new View[1];
        AppHost.waitFor(() -> {
            RecyclerView list = manage.findViewById(R.id.recyclerView);
            // The list may not exist yet while the tab's fragment loads, so polling continues.
            if (list == null) return false;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Checks once without waiting; callers wrap it in waitFor to see a row disappear.
     */
    private static boolean shows(UserManageActivity manage, String text) {
        return AppHost.texts(manage.findViewById(R.id.recyclerView)).contains(text);
    }

    /**
     * Scans the server's array named by list for an object whose key field equals value as a
     * string. Objects that lack the key are skipped.
     */
    private static boolean onServer(String list, String key, String value) {
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray(list))
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) return true;
        return false;
    }

    /** Taps the confirm button of the newest dialog. */
    private static void confirm() {
        // Waits until the newest dialog is a showing androidx AlertDialog, so the confirmation
        // opened by a sheet is the one pressed, not an earlier dialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void eachDrawerItemOpensLoginForAGuestAndListsMyItemsWhenLoggedIn() {
        G.getUserHelper().logout(); // G keeps the session across tests
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation_drawer);
        int[] items = {R.id.nav_comments, R.id.nav_ads, R.id.nav_messages, R.id.nav_images};
        // With no session, each of the four items starts the login screen. getNextStartedActivity
        // consumes each start, so every loop turn reads its own.
        for (int item : items) {
            drawer.getMenu().performIdentifierAction(item, 0);
            assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The same drawer is reused after logging in; texts[i] is the item of the kind that
        // items[i] lists, in the same order.
        newUserWithContent("09121232001", "الف");
        String[] texts = {"نظر الف", "آگهی الف", "پیام الف", "عکس الف"};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            UserManageActivity manage = AppHost.next(main);
            row(manage, texts[i]);
        }
    }

    @Test
    public void myCommentIsRemoved() {
        newUserWithContent("09121232002", "ب");
        UserManageActivity manage = open("comments");
        // Tapping a row opens its action sheet. For comments, removal goes through the
        // linearLayoutPublic entry, followed by the confirmation.
        row(manage, "نظر ب").performClick();
        click(shown(manage, CommentActionSheet.class).getView(), R.id.linearLayoutPublic);
        confirm();
        AppHost.waitFor(() -> !shows(manage, "نظر ب"));
        assertFalse(onServer("comments", "content", "نظر ب"));
    }

    @Test
    public void myMessageIsEditedThenRemoved() {
        newUserWithContent("09121232003", "پ");
        UserManageActivity manage = open("messages");
        row(manage, "پیام پ").performClick();
        click(shown(manage, MessageOptionsSheet.class).getView(), R.id.linearLayoutEdit);
        // The edit entry opens an AddCommentDialog2. The new text is typed into its field and sent
        // with its add button.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddCommentDialog2);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtCommentAddComments)).setText("پیام پ ویرایش شده");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 1 s count once
        click(edit.getWindow().getDecorView(), R.id.txtAddComment);
        row(manage, "پیام پ ویرایش شده");
        // The server keeps message text under the key message, while the posted form used content.
        assertTrue(onServer("messages", "message", "پیام پ ویرایش شده"));

        // The edited row is opened again, now for removal through the same sheet type.
        row(manage, "پیام پ ویرایش شده").performClick();
        click(shown(manage, MessageOptionsSheet.class).getView(), R.id.linearLayoutRemove);
        confirm();
        AppHost.waitFor(() -> !shows(manage, "پیام پ ویرایش شده"));
        assertFalse(onServer("messages", "message", "پیام پ ویرایش شده"));
    }

    @Test
    public void myImageIsRemoved() {
        newUserWithContent("09121232004", "ت");
        UserManageActivity manage = open("images");
        row(manage, "عکس ت").performClick();
        click(shown(manage, ImageUploadActionSheet.class).getView(), R.id.linearLayoutRemove);
        confirm();
        AppHost.waitFor(() -> !shows(manage, "عکس ت"));
        assertFalse(onServer("images", "description", "عکس ت"));
    }

    @Test
    public void anOpenSheetClosesWhenTheScreenIsRecreatedAndOpensAgain() {
        newUserWithContent("09121232005", "ث");
        // Each entry holds a tab extra and the text of that tab's item, covering all four tabs.
        String[][] tabs = {{"comments", "نظر ث"}, {"ads", "آگهی ث"}, {"messages", "پیام ث"}, {"images", "عکس ث"}};
        for (String[] tab : tabs) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManageActivity.class).putExtra("myFragment", tab[0]);
            ActivityController<UserManageActivity> screen = Robolectric.buildActivity(UserManageActivity.class, intent).setup();
            row(screen.get(), tab[1]).performClick();
            shown(screen.get(), BottomSheetDialogFragment.class);
            screen.recreate(); // a rotation
            // Runs the work posted by the recreation before checking that no bottom sheet survived
            // into the new activity instance.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab[0], screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof BottomSheetDialogFragment));
            // screen.get() now returns the recreated instance, and its row must still open a
            // sheet.
            row(screen.get(), tab[1]).performClick();
            shown(screen.get(), BottomSheetDialogFragment.class);
        }
    }
}
