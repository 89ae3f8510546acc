/*
 * Drives the first tab of MainActivity against the fake server. It covers the feed's posts,
 * slider, podcast and ad banner, paging and refresh, the two-step card tap, podcast playback and
 * the podcast download with its storage permission prompt. feed() launches the app, takes the
 * pager's first fragment and waits until its list has rows. list, firstTitle and player read that
 * fragment's views, and its private mediaPlayer field by reflection. answer hands a permission
 * result back to the activity.
 */
package app.bazaar.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

/** The news feed and its podcast: MainActivity's first tab as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class NewsFragmentTest extends AppTest {

    /**
     * Every test starts here, so all assertions run on a feed whose first page has already loaded.
     */
    private static NewsFragment feed() {
        MainActivity main = AppHost.launch();
        NewsFragment feed = (NewsFragment) ((androidx.fragment.app.FragmentPagerAdapter)
                ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        AppHost.waitForFrames(() -> list(feed).getAdapter() != null && list(feed).getChildCount() > 0);
        return feed;
    }

    private static RecyclerView list(NewsFragment feed) {
        return feed.getView().findViewById(R.id.recycler_view);
    }

    private static String firstTitle(NewsFragment feed) {
        return ((TextView) list(feed).getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    private static MediaPlayer player(NewsFragment feed) {
        // The field is read by name, so renaming it in NewsFragment breaks this helper. The play
        // test waits for it to become non-null after the play tap.
        return ReflectionHelpers.getField(feed, "mediaPlayer");
    }

    @Test
    public void feedShowsPostsSliderPodcastAndAdThenPagesOnScrollAndRefreshReloadsPageZero() throws Exception {
        NewsFragment feed = feed();
        View root = feed.getView();
        // The first page holds 10 posts, and its first row must be the server's first post, so the
        // server's order is the display order.
        assertEquals(10, list(feed).getAdapter().getItemCount());
        assertEquals(AppHost.SERVER.data().getAsJsonArray("posts").get(0).getAsJsonObject().get("title").getAsString(), firstTitle(feed));
        JsonObject podcast = AppHost.SERVER.data().getAsJsonArray("podcasts").get(0).getAsJsonObject();
        assertEquals(podcast.get("title").getAsString(), ((TextView) root.findViewById(R.id.album_title_text)).getText().toString());
        assertEquals(podcast.get("link_sound").getAsString(), feed.audioUrl);
        assertTrue(((com.potyvideo.slider.library.SliderLayout) root.findViewById(R.id.slider)).getCurrentSlider() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.pic_advertising).getVisibility());

        NestedScrollView scroll = root.findViewById(R.id.nested_scroll_view);
        // Scrolls the nested scroll view to its bottom: content height minus viewport height, e.g.
        // 3000 - 800 = 2200. Reaching the end loads page two and brings the count to 20.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        AppHost.waitForFrames(() -> list(feed).getAdapter().getItemCount() == 20);

        // A pull to refresh must replace both pages with page zero, so the count drops back to 10
        // and the first row is again the server's first post.
        AppHost.pull(feed.getView().findViewById(R.id.swipe_refresh_layout));
        AppHost.waitForFrames(() -> list(feed).getAdapter().getItemCount() == 10 && list(feed).getChildCount() > 0);
        assertEquals(AppHost.SERVER.data().getAsJsonArray("posts").get(0).getAsJsonObject().get("title").getAsString(), firstTitle(feed));
    }

    @Test
    public void firstTapOnACardExpandsItAndCountsTheViewTheSecondOpensThePost() {
        NewsFragment feed = feed();
        JsonObject post = AppHost.SERVER.data().getAsJsonArray("posts").get(0).getAsJsonObject();
        // The server keeps view_count as a string. It is parsed so the wait below can expect
        // exactly one more view.
        int views = Integer.parseInt(post.get("view_count").getAsString());
        View card = list(feed).getChildAt(0).findViewById(R.id.card_view);
        card.performClick();
        // The first tap only expands the card and raises the server's count. The null check below
        // confirms that no activity has started yet.
        AppHost.waitForFrames(() -> list(feed).getChildAt(0).findViewById(R.id.expand_layout).getVisibility() == View.VISIBLE
                && Integer.parseInt(post.get("view_count").getAsString()) == views + 1);
        assertNull(shadowOf(feed.getActivity()).getNextStartedActivity());
        list(feed).getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        // The second tap on the same card opens PostActivity, passing the post's id as news_id.
        assertEquals(post.get("id").getAsString(), open.getStringExtra("news_id"));
    }

    @Test
    public void adBannerIsHiddenWhenTheServerSaysNoAd() throws Exception {
        JsonObject ad = AppHost.SERVER.data().getAsJsonObject("advertising");
        // The original element is kept so that finally can put it back even if the assertion
        // fails. The other tests expect the banner to be visible.
        JsonElement active = ad.get("activeAdvertising");
        ad.addProperty("activeAdvertising", "0");
        try {
            NewsFragment feed = feed();
            assertEquals(View.GONE, feed.getView().findViewById(R.id.pic_advertising).getVisibility());
        } finally {
            ad.add("activeAdvertising", active);
        }
    }

    @Test
    public void podcastPlaysSeeksFiveSecondsEachWayAndPauses() throws Exception {
        NewsFragment feed = feed();
        // The shadow player needs media info registered for a data source before it can prepare
        // it. Sixty seconds leaves room for the seeks to 10 s below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(feed.audioUrl), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        View root = feed.getView();
        root.findViewById(R.id.fab).performClick();
        AppHost.waitForFrames(() -> player(feed) != null && player(feed).isPlaying());
        MediaPlayer player = player(feed);
        root.findViewById(R.id.next).performClick();
        // Each next moves forward 5 s and previous moves back 5 s, so the position goes 0, 5, 10,
        // then 5 s. Each range allows up to one second of playback between steps.
        AppHost.waitForFrames(() -> player.getCurrentPosition() >= 5_000 && player.getCurrentPosition() < 6_000);
        root.findViewById(R.id.next).performClick();
        AppHost.waitForFrames(() -> player.getCurrentPosition() >= 10_000 && player.getCurrentPosition() < 11_000);
        root.findViewById(R.id.previous).performClick();
        AppHost.waitForFrames(() -> player.getCurrentPosition() >= 5_000 && player.getCurrentPosition() < 6_000);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        root.findViewById(R.id.stop).performClick();
        assertFalse(player.isPlaying());
    }

    /** Answers the open permission prompt the way Android hands the answer back to the activity. */
    private static void answer(NewsFragment feed, String[] permissions, int... results) {
        // The prompt is the activity the fragment started for result. The reply carries permission
        // names and grant codes in the extras that the permission controller uses.
        Intent prompt = shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(feed.getActivity()).receiveResult(prompt, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void podcastDownloadPromptThatIsInterruptedCountsAsDenied() {
        NewsFragment feed = feed();
        feed.getView().findViewById(R.id.download_sound).performClick();
        // No names and no results stand for a prompt that closed before the user answered. The
        // fragment must treat it like a denial and show the same toast.
        answer(feed, new String[0]);
        AppHost.waitForFrames(() -> " canceled permission".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void podcastDownloadsOnceStorageIsAllowedWithProgressNotificationAndAsksBeforeOverwriting() throws Exception {
        NewsFragment feed = feed();
        // The file name is the URL's last path segment, e.g. ".../x/ep1.mp3" gives "ep1.mp3".
        // Deleting the file first makes the first download start fresh instead of reaching the
        // overwrite question.
        File file = new File(G.downloadDir, feed.audioUrl.substring(feed.audioUrl.lastIndexOf('/') + 1));
        file.delete();
        NotificationManager notifications = (NotificationManager) G.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The user's answers to the permission prompt reach the activity as Android delivers them.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        feed.getView().findViewById(R.id.download_sound).performClick();
        // The download button must request write external storage and nothing else.
        assertArrayEquals(storage, shadowOf(feed.getActivity()).getLastRequestedPermission().requestedPermissions);
        answer(feed, storage, PackageManager.PERMISSION_DENIED);
        AppHost.waitForFrames(() -> " canceled permission".equals(ShadowToast.getTextOfLatestToast()));

        feed.getView().findViewById(R.id.download_sound).performClick();
        // The permission is granted in the application shadow as well as in the result. That way
        // any later permission check by the app agrees with the answer.
        shadowOf(feed.getActivity().getApplication()).grantPermissions(storage);
        answer(feed, storage, PackageManager.PERMISSION_GRANTED);
        // Success needs a non-empty file and the first notification's text equal to the success
        // message.
        AppHost.waitForFrames(() -> file.length() > 0 && !shadowOf(notifications).getAllNotifications().isEmpty()
                && "دانلود با موفقیت انجام شد".equals(shadowOf(notifications).getAllNotifications().get(0)
                        .extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        long before = file.lastModified();
        feed.getView().findViewById(R.id.download_sound).performClick();
        // With the file already present, a further tap asks a question in an AlertDialog instead
        // of downloading at once.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Setting the timestamp to 1000 ms makes an overwrite visible as a changed lastModified
        // once the positive button is tapped.
        assertTrue(file.setLastModified(1000));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitForFrames(() -> file.exists() && file.lastModified() != 1000);
    }
}
