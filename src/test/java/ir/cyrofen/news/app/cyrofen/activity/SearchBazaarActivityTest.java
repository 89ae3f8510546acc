/*
 * Checks the classifieds search: a word typed in the screen opened from the classifieds tab lists
 * only matching ads. An empty word is refused, and a word with no match shows the empty text. The
 * search helper builds the screen directly and submits through the keyboard action.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.bazaar.list.BazaarListFragment;
import app.bazaar.list.BazaarListFragmentTest;
import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** Searching the ads from the classifieds tab's search button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class SearchBazaarActivityTest extends AppTest {

    /**
     * Builds a fresh search screen, types the word and submits it with the keyboard's search
     * action.
     */
    private static SearchBazaarActivity search(String word) {
        SearchBazaarActivity search = Robolectric.buildActivity(SearchBazaarActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText(word);
        ((EditText) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void wordListsMatchingAds() {
        // Opens the classifieds tab through BazaarListFragmentTest, so the search screen starts
        // from its real button.
        BazaarListFragment tab = BazaarListFragmentTest.openTab();
        tab.getActivity().findViewById(R.id.search_btn).performClick();
        SearchBazaarActivity search = AppHost.next(tab.getActivity());
        ((EditText) search.findViewById(R.id.edtSearch)).setText("پراید");
        // This path submits with the search icon, not the keyboard action.
        search.findViewById(R.id.imgSearch).performClick();
        RecyclerView list = search.findViewById(R.id.recyclerSearch);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> texts = BazaarListFragmentTest.shown(list);
        assertTrue(texts.toString(), texts.contains("پراید مدل ۹۸"));
        // An ad that does not contain the word must not be listed.
        assertFalse(texts.contains("آپارتمان ۸۵ متری نوساز"));
    }

    @Test
    public void emptyWordIsRefusedAndNoMatchShowsTheEmptyText() {
        SearchBazaarActivity empty = search("");
        // Runs pending main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("لطفااز عبارات معتبر برای جستجو استفاده نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) empty.findViewById(R.id.recyclerSearch)).getAdapter());
        // After the empty word the search icon is hidden and no adapter was set.
        assertEquals(View.GONE, empty.findViewById(R.id.imgSearch).getVisibility());

        // A word that no ad matches must end with the empty-result text showing.
        SearchBazaarActivity none = search("هواپیما");
        AppHost.waitFor(() -> none.findViewById(R.id.txtEmptySearch).getVisibility() == View.VISIBLE);
    }
}
