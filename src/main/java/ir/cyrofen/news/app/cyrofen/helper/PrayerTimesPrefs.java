/*
 * Stores one integer, "PrayerTimes", in the private "CityPrayer" preferences. The getter returns 0
 * when nothing has been saved, and the setter commits synchronously, so the value is on disk when
 * it returns.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrayerTimesPrefs {


    //Context
    Context context;

    //SharedPreferences
    SharedPreferences prefs;

    //SharedPreferences.Editor
    SharedPreferences.Editor editor;

    int count = 0;

    public PrayerTimesPrefs(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("CityPrayer", 0);
        editor = prefs.edit();
    }

    public int getPrayerTimes() {
        return prefs.getInt("PrayerTimes", 0);
    }

    public void setPrayerTimes(int PrayerTimes) {
        editor.putInt("PrayerTimes", PrayerTimes);
        editor.commit();
    }
}
