/*
 * Checks two screens that are declared in the manifest but started by nothing else in the app: the
 * browser and the update notice. getActivityInfo throws NameNotFoundException for a screen that is
 * not declared, which fails the first test. The browser part types an address, presses go and
 * reads the last URL the WebView loaded. The second test checks that this address survives a stop
 * and restart.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ir.cyrofen.app.R;
import testsupport.AppHost;
import testsupport.AppTest;

/** Nothing in the app starts these two screens; each is declared and opens showing what its code shows; the browser's go button loads the typed address. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUpdateTest extends AppTest {

    @Test
    public void browserAndUpdateScreensOpen() throws PackageManager.NameNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The returned info is unused; these calls are there only for their exception.
        pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), BrowserActivity.class), 0);
        pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), UpdateAppActivity.class), 0);

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.findViewById(R.id.webView1);
        assertEquals("http://www.start-page.example", shadowOf(web).getLastLoadedUrl());
        // The WebView's client must be the browser's own PageWebClient.
        assertTrue(shadowOf(web).getWebViewClient() instanceof BrowserActivity.PageWebClient);
        ((EditText) browser.findViewById(R.id.editText)).setText("www.example.org/page");
        browser.findViewById(R.id.b1).performClick();
        assertEquals("http://www.example.org/page", shadowOf(web).getLastLoadedUrl());

        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        // The update screen shows exactly one text, the update notice.
        assertEquals(List.of("نسخه جدید برنامه در دسترس است"), AppHost.texts(update.getWindow().getDecorView()));
    }

    @Test
    public void browserKeepsTheTypedPageWhenTheUserComesBack() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.webView1);
        ((EditText) controller.get().findViewById(R.id.editText)).setText("https://www.example.org/page");
        controller.get().findViewById(R.id.b1).performClick();
        // A full pause-to-resume cycle. The last loaded URL must still be the typed one, not the
        // start page.
        controller.pause().stop().restart().start().resume();
        assertEquals("https://www.example.org/page", shadowOf(web).getLastLoadedUrl());
    }
}
