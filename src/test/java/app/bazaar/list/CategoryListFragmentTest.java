/*
 * Robolectric tests for the news-world tab, page 1 of MainActivity's view pager, and for the
 * category screen its tiles open. Tiles are compared one by one with the categories in
 * AppHost.SERVER's data, checking the started activity and its extras, and each sort tab's first
 * row is compared with what the server returns for that sort. Waits here go through
 * AppHost.waitForFrames because the first helper pauses the choreographer.
 */
package app.bazaar.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.HashMap;
import java.util.Map;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.ActivityMainCategories;
import ir.cyrofen.news.app.cyrofen.activity.EarthquakesActivity;
import ir.cyrofen.news.app.cyrofen.activity.ImagesAllActivity;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.MediaActivity;
import ir.cyrofen.news.app.cyrofen.activity.MessagesActivity;
import ir.cyrofen.news.app.cyrofen.activity.PrayerTimesActivity;
import ir.cyrofen.news.app.cyrofen.activity.PricesActivity;
import ir.cyrofen.news.app.cyrofen.activity.WeatherMainActivity;
import testsupport.AppHost;
import testsupport.AppTest;

/** The news world tab (second tab of the main screen) and the category screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class CategoryListFragmentTest extends AppTest {

    private static MainActivity worldTab() {
        // Paused before launch, so Robolectric runs frame callbacks only as its clock advances.
        ShadowChoreographer.setPaused(true);
        MainActivity main = AppHost.launch();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.waitForFrames(() -> tiles(main) != null && tiles(main).getChildCount() > 0);
        return main;
    }

    private static RecyclerView tiles(MainActivity main) {
        // Takes the pager adapter's item at position 1 and returns its grid, or null while that
        // fragment has no view.
        Fragment world = ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(1);
        return world.getView() == null ? null : world.getView().findViewById(R.id.recycler_view);
    }

    /** The tile showing this title, scrolling the grid down until it shows. */
    private static View tile(MainActivity main, String title) {
        RecyclerView grid = tiles(main);
        // At most 20 rounds: search the attached tiles, then scroll 200 px; after the last scroll,
        // at 4000 px, no search follows, so a title that needs more than 3800 px of scrolling is
        // reported missing.
        for (int turn = 0; turn < 20; turn++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (AppHost.texts(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
            }
            grid.scrollBy(0, 200);
            AppHost.waitForFrames(() -> true);
        }
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void tilesAndMessageShowAndEachTileOpensWhatItsActivityNames() {
        MainActivity main = worldTab();
        // The marquee must show the server's marquee string unchanged.
        assertEquals(AppHost.SERVER.data().get("marquee").getAsString(),
                ((TextView) main.findViewById(R.id.marqueeTextView)).getText().toString());
        // Maps each category's activity key to the screen it must open; a key missing from this
        // map makes screens.get return null and the loop throw.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("News", ActivityMainCategories.class);
        screens.put("ImagesUploadedActivity", ImagesAllActivity.class);
        screens.put("Videos", MediaActivity.class);
        screens.put("Gallery", MediaActivity.class);
        screens.put("PrayerTimesActivity", PrayerTimesActivity.class);
        screens.put("PeoplesTalkActivity", MessagesActivity.class);
        screens.put("Earthquake", EarthquakesActivity.class);
        screens.put("WeatherMainActivity", WeatherMainActivity.class);
        screens.put("PricesActivity", PricesActivity.class);
        for (JsonElement e : AppHost.SERVER.data().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            String activity = category.get("activity").getAsString();
            tile(main, category.get("title").getAsString()).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own tap.
            Intent opened = shadowOf(main).getNextStartedActivity();
            // An "ads" tile must start no activity at all.
            if (activity.equals("ads")) {
                assertNull(opened);
                continue;
            }
            assertEquals(activity, screens.get(activity).getName(), opened.getComponent().getClassName());
            // Each opened screen must carry the category's id and title as the category_id and
            // TitelCat extras.
            assertEquals(category.get("id").getAsString(), opened.getStringExtra("category_id"));
            assertEquals(category.get("title").getAsString(), opened.getStringExtra("TitelCat"));
            if (activity.equals("Videos")) assertEquals("media", opened.getStringExtra("type"));
            if (activity.equals("Gallery")) assertEquals("gallery", opened.getStringExtra("type"));
        }
    }

    @Test
    public void newsTileOpensThreeSortTabsEachListingTheCategorysPostsInItsOrder() {
        ActivityMainCategories category = AppHost.openTile("سیاسی");
        assertEquals("خبر های سیاسی", ((TextView) category.findViewById(R.id.titelToolbarAllNews)).getText().toString());
        TabLayout tabs = category.findViewById(R.id.tabLayoutAllNews);
        ViewPager pager = category.findViewById(R.id.viewPagerAllNews);
        assertEquals(3, tabs.getTabCount());
        for (int sort = 0; sort < 3; sort++) {
            pager.setCurrentItem(sort);
            // Asks the server directly for page 0 of category_id 1 with the tab's sort index, so
            // the check holds only while the tapped tile's category has id 1 in the server data.
            JsonObject first = JsonParser.parseString(AppHost.post("/app-api/post/readNewsInCategory", "category_id=1&page=0&sort=" + sort))
                    .getAsJsonObject().getAsJsonArray("news").get(0).getAsJsonObject();
            // Waits until the visible tab's first row shows that title, which checks both the
            // order and that the right tab is the one shown.
            AppHost.waitForFrames(() -> {
                RecyclerView list = shown(category);
                return list != null && list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.title))
                        .getText().toString().equals(first.get("title").getAsString());
            });
        }
    }

    /** The list of the tab the reader sees. */
    private static RecyclerView shown(ActivityMainCategories category) {
        // Returns the first fragment that has the user-visible hint and a view, relying on the
        // pager to set that hint for its current page; null until such a fragment exists.
        for (Fragment f : category.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView().findViewById(R.id.recyclerViewShowAllNews);
        return null;
    }
}
