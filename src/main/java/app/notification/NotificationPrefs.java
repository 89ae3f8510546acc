/*
 * Reads and writes the notification switches in the private "FCMSharedPref" preferences file
 * through one shared instance. Sound defaults to on and vibration to off until a setter stores a
 * value.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {
    private static Context context;
    private static NotificationPrefs instance;

    private NotificationPrefs(Context context) {
        this.context = context;
    }

    /**
     * The first context passed in is kept; later calls get the same instance, and their argument
     * is not used.
     */
    public static synchronized NotificationPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPrefs(context);
        }
        return instance;
    }

    public boolean isSoundEnabled() {
        boolean isallow;
        SharedPreferences sharedPreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        isallow = sharedPreferences.getBoolean("soundNotification", true);
        return isallow;
    }

    public boolean isVibrationEnabled() {
        boolean isallow;
        SharedPreferences sharedPreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        isallow = sharedPreferences.getBoolean("vibrationNotification", false);
        return isallow;
    }

    public void setTagToken(String token) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("tagtoken", token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.apply();
    }

    public void setSoundEnabled(boolean value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("soundNotification", value);
        editor.apply();
    }

    public void setVibrationEnabled(boolean value) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("vibrationNotification", value);
        editor.apply();
    }
}
