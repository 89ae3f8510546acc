/*
 * Builds and posts a notification whose sound and vibration follow the two switches read from
 * NotificationPrefs. showNotification wraps the given intent in a one-shot PendingIntent and makes
 * sure the channel for the current switch combination exists. It then picks one of four builder
 * chains, for sound on or off and vibration on or off. channelId ties the builder to that channel,
 * so the same pair of settings always maps to the same channel name.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.Random;

public class NotificationHelper {
    /**
     * Used for the preferences, the notification service and the PendingIntent.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * nextInt(8999) yields 0 to 8998, so the result lies between 1000 and 9998.
     */
    public int randomId() {
        Random r = new Random();
        int i1 = r.nextInt(9999 - 1000) + 1000;
        return i1;
    }


    /**
     * Example: sound on with vibration off gives "default", and sound off with vibration on gives
     * "default_silent_vibrate".
     */
    private String channelId() {
        return "default" + (NotificationPrefs.getInstance(context).isSoundEnabled() ? "" : "_silent")
                + (NotificationPrefs.getInstance(context).isVibrationEnabled() ? "_vibrate" : "");
    }

    public void createChannel(NotificationManager notificationManager) {
        // Channels exist only from Android O; below that, the builder's own setSound and
        // setVibrate calls decide sound and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId(), "Default", NotificationManager.IMPORTANCE_DEFAULT);
            // A channel keeps the sound and vibration it was created with, so each choice of the two
            // settings has its own channel.
            if (!NotificationPrefs.getInstance(context).isSoundEnabled()) notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(NotificationPrefs.getInstance(context).isVibrationEnabled());
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void showNotification(String title, String text, Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TOP is added to the caller's intent, so the passed-in object is
        // changed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code keeps PendingIntents from different notifications from matching
        // and replacing each other's extras. FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, randomId(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify below; its id has to match the channelId() passed to
        // the builder.
        createChannel(notificationManager);
        Bitmap bitmap = BitmapFactory.decodeResource(G.getContext().getResources(), R.mipmap.ic_launcher);

        Notification notification;
        // The four branches cover sound on with vibration, sound on only, vibration only, and
        // neither.
        if (NotificationPrefs.getInstance(context).isSoundEnabled())
            if (NotificationPrefs.getInstance(context).isVibrationEnabled()) {
                // In the vibration pattern the first value is the delay before starting and the
                // rest alternate on and off durations in milliseconds: wait 1 s, vibrate 1 s,
                // pause 1 s, vibrate 1 s, pause 1 s.
                notification = mBuilder
                        .setTicker(G.getContext().getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setStyle(bigTextStyle)
                        .setSmallIcon(R.drawable.ic_logo_notificion)
                        .setLargeIcon(bitmap)
                        .setSound(alarmSound)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(text)
                        .build();
            } else {
                notification = mBuilder
                        .setSmallIcon(R.drawable.ic_logo_notificion)
                        .setTicker(G.getContext().getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setStyle(bigTextStyle)
                        .setLargeIcon(bitmap)
                        .setSound(alarmSound)
                        .setContentText(text)
                        .build();
            }
        else if (NotificationPrefs.getInstance(context).isVibrationEnabled()) {
            // Unlike the other branches, this one uses the title as the ticker text instead of the
            // app name.
            notification = mBuilder
                    .setSmallIcon(R.drawable.ic_logo_notificion)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setStyle(bigTextStyle)
                    .setLargeIcon(bitmap)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentText(text)
                    .build();
        } else {
            notification = mBuilder
                    .setSmallIcon(R.drawable.ic_logo_notificion)
                    .setTicker(G.getContext().getString(R.string.app_name))
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setStyle(bigTextStyle)
                    .setLargeIcon(bitmap)
                    .setContentText(text)
                    .build();
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A freshly drawn id is used for each call; a notification posted with an id already
        // showing replaces it.
        notificationManager.notify(randomId(), notification);
    }
}
