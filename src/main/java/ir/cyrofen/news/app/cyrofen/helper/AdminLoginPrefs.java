/*
 * Reports whether an admin is logged in from the private "CyroFenLoginAdmin" preferences,
 * answering false until the "isLoggedInAdmin" flag has been stored.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AdminLoginPrefs {


    //Context
    Context context;

    //SharedPreferences
    SharedPreferences prefs;

    int count = 0;

    public AdminLoginPrefs(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("CyroFenLoginAdmin", 0);
        prefs.edit();
    }

    public boolean isLoggedInAdmin() {
        return prefs.getBoolean("isLoggedInAdmin", false);
    }
}
