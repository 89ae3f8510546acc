/*
 * Drives LaunchActivity with ACTION_VIEW intents that carry web links, and checks which screen
 * each link starts. The open helper builds the activity and requires that it is already finishing.
 * The returned activity is then passed to AppHost.next, or its shadow's next started intent is
 * read. Content checks poll until the server fixture's post or ad title appears among the started
 * screen's texts.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppHost;
import testsupport.AppTest;

/** A link opens the post, the ad or the main screen through LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTest {

    /**
     * setup() runs create, start and resume, so any routing done in those steps has happened
     * before get() returns; the link doubles as the assertion message so a failure names the URL.
     */
    private static LaunchActivity open(String link) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(link, launch.isFinishing());
        return launch;
    }

    /**
     * Polls rather than asserting once because the title arrives only after the screen's content
     * has loaded.
     */
    private static void waitForText(Activity screen, String text) {
        AppHost.waitFor(() -> AppHost.texts(screen.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void newsLinkOpensThePostAdLinkTheAdOtherLinksTheMainScreen() {
        Activity post = AppHost.next(open("https://www.news-portal.example/news/3"));
        assertEquals(PostActivity.class, post.getClass());
        // The expected title is read from the fixture item with id 3 in "posts", so the check
        // follows whatever that fixture holds.
        waitForText(post, AppHost.item("posts", "3").get("title").getAsString());

        Activity ad = AppHost.next(open("https://www.market.news-portal.example/ads/2/slug"));
        assertEquals(BazaarPostActivity.class, ad.getClass());
        waitForText(ad, AppHost.item("ads", "2").get("title").getAsString());

        assertEquals(MainActivity.class, AppHost.next(open("https://www.news-portal.example/")).getClass());
    }

    @Test
    public void linkRules() {
        // the post id from the p= query; a market link without an ad id goes home
        Intent query = shadowOf(open("https://www.news-portal.example/post/?p=4")).getNextStartedActivity();
        // Here the id comes from the p query parameter, not from a path segment, and reaches
        // PostActivity as the news_id extra "4".
        assertEquals(PostActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("4", query.getStringExtra("news_id"));
        Intent home = shadowOf(open("https://www.market.news-portal.example/")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
