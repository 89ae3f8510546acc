/*
 * Remembers in the private "CyroFenHelper" preferences whether two helpers have been shown, under
 * the boolean keys "isShow" and "isShowHelperBazaar"; both read as false until set.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class HelperPrefs {


    //Context
    Context context;

    //SharedPreferences
    SharedPreferences prefs;

    //SharedPreferences.Editor
    SharedPreferences.Editor editor;

    int count = 0;

    public HelperPrefs(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("CyroFenHelper", 0);
        editor = prefs.edit();
    }

    public boolean isHelperShown() {
        return prefs.getBoolean("isShow",false);
    }

    public boolean isHelperBazaarShown() {
        return prefs.getBoolean("isShowHelperBazaar",false);
    }

    /**
     * Each setter commits at once through the one shared editor, so the flag is written to disk
     * before the call returns.
     */
    public void setHelperBazaarShown(boolean isHelper) {
        editor.putBoolean("isShowHelperBazaar",isHelper);
        editor.commit();
    }

    public void setHelperShown(boolean isHelper) {
        editor.putBoolean("isShow",isHelper);
        editor.commit();
    }
}
