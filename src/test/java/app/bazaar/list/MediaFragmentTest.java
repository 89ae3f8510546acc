/*
 * Checks that the media tab of the main pager and the video tile's MediaActivity list only posts
 * of the expected types. Each row's title is compared with the fake server's posts. The helper
 * titles filters the server data by post type, and allShownAre checks each laid-out row against
 * such a list. Both tests wait for the list to have rows before asserting, because the lists fill
 * in asynchronously.
 */
package app.bazaar.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.MediaActivity;
import testsupport.AppHost;
import testsupport.AppTest;

/** The media tab (third tab of the main screen) and the video list of the world tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MediaFragmentTest extends AppTest {

    /** The titles of the server's posts of these types. */
    private static List<String> titles(String... types) {
        // Titles keep the server's order and can repeat if two posts share a title. A call with no
        // types returns an empty list.
        List<String> out = new ArrayList<>();
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("posts"))
            if (Arrays.asList(types).contains(e.getAsJsonObject().get("type").getAsString())) out.add(e.getAsJsonObject().get("title").getAsString());
        return out;
    }

    /**
     * Only the rows attached as children are checked, not every adapter item, so items off screen
     * are never compared.
     */
    private static void allShownAre(RecyclerView list, List<String> titles) {
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue(titles.contains(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void mediaTabListsMediaAndGalleryPostsAndPagesOnScroll() {
        // Frame callbacks are held back from here on, so the frame waits below decide when layout
        // and scrolling run.
        ShadowChoreographer.setPaused(true);
        MainActivity main = AppHost.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        MediaFragment media = (MediaFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        AppHost.waitForFrames(() -> media.getView() != null && ((RecyclerView) media.getView().findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView list = media.getView().findViewById(R.id.recycler_view);
        // With more than 10 media and gallery posts, the first page must hold exactly 10 and
        // scrolling must load a second page. Math.min(all, 20) allows for fewer than 20 posts: 14
        // posts give 14 after paging, 30 give 20.
        int all = titles("media", "gallery").size();
        assertTrue(all > 10);
        assertEquals(10, list.getAdapter().getItemCount());
        allShownAre(list, titles("media", "gallery"));

        // Scrolling far past the end of the list is what makes the fragment fetch its next page.
        list.scrollBy(0, 100_000);
        AppHost.waitForFrames(() -> list.getAdapter().getItemCount() == Math.min(all, 20));
    }

    @Test
    public void videosTileListsOnlyVideoPosts() {
        MediaActivity videos = AppHost.openTile("ویدیو");
        RecyclerView list = videos.findViewById(R.id.recycler_view);
        AppHost.waitForFrames(() -> list.getChildCount() > 0);
        // The tile shows one page of at most 10 video posts: 3 media posts give 3, and 25 give 10.
        assertEquals(Math.min(titles("media").size(), 10), list.getAdapter().getItemCount());
        allShownAre(list, titles("media"));
    }
}
