/*
 * Saves, reads and clears the user's profile fields and a few session flags in one preferences
 * file. saveUser writes every profile field plus isLoggedIn true in a single commit, getUser
 * rebuilds a User from the same keys, and logout wipes the file. All writes go through the one
 * editor made in the constructor, and each method commits before it returns.
 */
package ir.cyrofen.news.app.cyrofen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import ir.cyrofen.news.app.cyrofen.model.User;

/**
 * Keeps the logged-in user's profile in the "CyroFen" preferences file.
 */
public class UserSession {

    //Context
    Context context;

    //SharedPreferences
    SharedPreferences prefs;

    //SharedPreferences.Editor
    SharedPreferences.Editor editor;

    int count = 0;

    public UserSession(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("CyroFen", 0);
        editor = prefs.edit();
    }

    /**
     * clear removes every key in the file, including idBazaar, mode and IsWaitingForSms, and then
     * isLoggedIn is written back as false in the same commit.
     */
    public void logout() {
        editor.clear();
        editor.putBoolean("isLoggedIn", false);
        editor.commit();
    }

    /**
     * The birthday is stored under "tavalod" and the city under "shahr", and getUser must read
     * those same keys; idBazaar is left untouched here.
     */
    public void saveUser(String id, String mobile, String name, String biography, String gender, String birthday, String city, String image) {
        editor.putString("id",id);
        editor.putString("mobile", mobile);
        editor.putString("name", name);
        editor.putString("biography", biography);
        editor.putString("gender", gender);
        editor.putString("tavalod", birthday);
        editor.putString("shahr", city);
        editor.putString("image", image);

        editor.putBoolean("isLoggedIn", true);
        editor.commit();
    }

    public User getUser() {
        User u = new User();
        u.setId(prefs.getString("id",null));
        u.setPhone(prefs.getString("mobile", null));
        u.setName(prefs.getString("name", null));
        u.setBiography(prefs.getString("biography", null));
        u.setGender(prefs.getString("gender", null));
        u.setBirthday(prefs.getString("tavalod", null));
        u.setCity(prefs.getString("shahr", null));
        u.setImage(prefs.getString("image", null));
        // idBazaar is written only by setIdBazaar, so it is null until that has been called since
        // the last logout.
        u.setIdBazaar(prefs.getString("idBazaar", null));
        return u;
    }

    public String getUserId() {
        return prefs.getString("id", null);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    public boolean getMode() {
        return prefs.getBoolean("mode", false);
    }

    public boolean isWaitingForSms() {
        return prefs.getBoolean("IsWaitingForSms", false);
    }


    public void setIdBazaar(String idBazaar) {
        editor.putString("idBazaar",idBazaar);
        editor.commit();
    }

    public void setWaitingForSms(boolean isWaiting) {
        editor.putBoolean("IsWaitingForSms",isWaiting);
        editor.commit();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("isLoggedIn",isLoggedIn);
        editor.commit();
    }

    public void setMode(boolean Mode) {
        editor.putBoolean("mode",Mode);
        editor.commit();
    }
}
