package ir.cyrofen.news.app.cyrofen.firebase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.notification.NotificationPrefs;
import ir.cyrofen.news.app.cyrofen.activity.BazaarPostActivity;
import ir.cyrofen.news.app.cyrofen.activity.MainActivity;
import ir.cyrofen.news.app.cyrofen.activity.PostActivity;
import ir.cyrofen.news.app.cyrofen.app.G;
import testsupport.AppHost;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NotificationTest extends AppTest {

    @After
    public void defaults() {
        NotificationPrefs.getInstance(G.getContext()).setSoundEnabled(true);
        NotificationPrefs.getInstance(G.getContext()).setVibrationEnabled(false);
    }

    /** A new token goes to the server; a message shows a notification whose tap opens the post through MainActivity. */
    @Test
    public void tokenIsSentAndMessageOpensThePost() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-14");
        AppHost.waitFor(() -> AppHost.SERVER.data().has("devices")
                && AppHost.SERVER.data().getAsJsonObject("devices").toString().contains("\"token-14\""));

        Activity post = tap(message(service, "PostActivity", "1", "null"));
        assertTrue(post instanceof PostActivity);
        AppHost.waitForFrames(() -> AppHost.texts(post.getWindow().getDecorView()).contains("افتتاح کتابخانه عمومی جدید"));
    }

    /** The ad and the link a message names open through the same routing; a "null" news_id falls back to the url. */
    @Test
    public void adAndLinkMessagesOpenTheirTargets() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Activity ad = tap(message(service, "BazaarPostActivity", "1", "null"));
        assertTrue(ad instanceof BazaarPostActivity);
        assertEquals("1", ad.getIntent().getStringExtra("news_id"));

        Intent chooser = launch(message(service, "ActionUrl", "null", "www.news-portal.example/x"));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.news-portal.example/x", view.getDataString());
    }

    /** The sound and vibration settings decide the posted notification's channel (on API 26+ the channel sounds and vibrates). */
    @Test
    public void soundAndVibrationFollowTheSettings() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationPrefs.getInstance(service).setSoundEnabled(false);
        NotificationPrefs.getInstance(service).setVibrationEnabled(true);
        NotificationChannel quiet = manager.getNotificationChannel(message(service, "PostActivity", "1", "null").getChannelId());
        assertNull(quiet.getSound());
        assertTrue(quiet.shouldVibrate());

        NotificationPrefs.getInstance(service).setSoundEnabled(true);
        NotificationPrefs.getInstance(service).setVibrationEnabled(false);
        NotificationChannel loud = manager.getNotificationChannel(message(service, "PostActivity", "1", "null").getChannelId());
        assertNotNull(loud.getSound());
        assertFalse(loud.shouldVibrate());
    }

    /** Delivers a data message and returns the notification it posted. */
    private static Notification message(MyFirebaseMessagingService service, String action, String newsId, String url) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = new ArrayList<>(shadowOf(manager).getAllNotifications());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(
                Map.of("title", "عنوان", "message", "متن", "news_id", newsId, "url", url, "action", action)).build());
        List<Notification> added = new ArrayList<>(shadowOf(manager).getAllNotifications());
        added.removeAll(all);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /** Taps the notification: the intent it carries starts MainActivity, whose routing starts the next screen. */
    private static Intent launch(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    private static Activity tap(Notification notification) {
        Intent next = launch(notification);
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

}
