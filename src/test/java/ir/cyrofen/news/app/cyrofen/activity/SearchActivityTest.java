/*
 * Checks the post search opened from the main toolbar: a word lists matching posts 10 at a time,
 * and a scroll loads the rest. An empty word is refused with a toast and a shake. Expected titles
 * and totals come from querying the same server endpoint the screen uses.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** Searching posts from the main screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SearchActivityTest extends AppTest {

    /**
     * Opens search the way a reader does, from the main screen's search button.
     */
    private static SearchActivity open() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.search_btn).performClick();
        return AppHost.next(main);
    }

    /**
     * Asks the server directly for one page of results. The word is URL-encoded as UTF-8 because
     * it is Persian.
     */
    private static JsonArray found(String word, int page) {
        return JsonParser.parseString(AppHost.post("/app-api/post/readSearchedPosts", "type=all&page=" + page + "&word="
                + URLEncoder.encode(word, StandardCharsets.UTF_8))).getAsJsonObject().getAsJsonArray("news");
    }

    @Test
    public void aWordListsTheMatchingPostsAndPagesOnScroll() {
        SearchActivity search = open();
        String word = "شهر";
        JsonArray first = found(word, 0);
        // The two pages together must exceed 10, or the paging part of the test would prove
        // nothing.
        int total = first.size() + found(word, 1).size();
        assertTrue(total > 10);
        EditText edit = search.findViewById(R.id.edtSearch);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.recyclerSearch);
        AppHost.waitForFrames(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // Each drawn row's title must match the server's result at the same position.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(first.get(i).getAsJsonObject().get("title").getAsString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        // Scrolling to the end must load the second page, making the item count the two-page
        // total.
        list.scrollBy(0, 100_000);
        AppHost.waitForFrames(() -> list.getAdapter().getItemCount() == total);
    }

    @Test
    public void anEmptyWordIsRefusedWithTheShake() {
        SearchActivity search = open();
        EditText edit = search.findViewById(R.id.edtSearch);
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("لطفااز عبارات معتبر برای جستجو استفاده نمایید", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the lambda keep the largest rotation seen. The wait ends once
        // the field has turned at all.
        float[] turned = {0};
        AppHost.waitForFrames(() -> (turned[0] = Math.max(turned[0], Math.abs(edit.getRotation()))) > 0);
        // One more frame passes. The adapter still being null shows that no search was started.
        AppHost.waitForFrames(() -> true);
        assertNull(((RecyclerView) search.findViewById(R.id.recyclerSearch)).getAdapter());
    }
}
