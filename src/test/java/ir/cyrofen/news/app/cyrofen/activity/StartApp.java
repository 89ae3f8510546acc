/*
 * Launches the app once and asserts nothing. LaunchActivity is built from a launcher intent, or
 * from a VIEW intent when the link property is set, and the screen it opens next is followed.
 * After a fixed three-second wall-clock wait, that screen's class name and every text in its
 * window are printed, and a screenshot is written to target/start.png.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import testsupport.AppHost;
import testsupport.AppTest;

/**
 * The start command (see README): the stand-in server, then the launcher's intent (or a link's, from
 * -Dlink=...) to LaunchActivity, the screen it opens, its texts printed and a PNG saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        // An absent or empty link property falls back to the launcher intent, so the default run
        // matches tapping the app icon.
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        android.app.Activity screen = AppHost.next(launch);
        // The deadline is 3000 ms from now, and the condition only turns true once the clock has
        // passed it. This gives content loaded after start-up time to appear before the texts and
        // screenshot are taken.
        long until = System.currentTimeMillis() + 3000;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts) System.out.println("  " + text);
        File png = AppHost.screenshot(screen.getWindow().getDecorView(), new File("target/start.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
