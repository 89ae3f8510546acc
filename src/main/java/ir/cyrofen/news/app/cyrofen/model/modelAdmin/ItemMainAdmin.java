/*
 * Pairs a title and a Drawable with a destination Class and an int id that is meant to match one
 * of the ID_ constants.
 */
package ir.cyrofen.news.app.cyrofen.model.modelAdmin;

import android.graphics.drawable.Drawable;

public class ItemMainAdmin {

    private String title;
    private Drawable featureImage;
    private Class DestinationActivity;
    /**
     * An int that defaults to 0, so an item whose id is never set compares equal to
     * ID_MANAGER_USER.
     */
    private int id;


    /**
     * The thirteen constants run from 0 to 12 with no gaps or repeats; a new entry needs an unused
     * value, or two items can no longer be told apart by id.
     */
    public static final int ID_MANAGER_USER = 0;
    public static final int ID_MANAGER_NEWS = 1;
    public static final int ID_MANAGER_COMMENT = 2;
    public static final int ID_MANAGER_TELEGRAM = 3;
    public static final int ID_PUSH_ADVERTISING = 4;
    public static final int ID_PUSH_LINK = 5;
    public static final int ID_AMAR = 6;
    public static final int ID_MANAGER_IMAGE_UPLOAD = 7;
    public static final int ID_MANAGER_PEOPLE_TALK = 8;
    public static final int ID_PUSH_NEWS = 9;
    public static final int ID_MANAGER_REPORTS = 10;
    public static final int ID_MANAGER_BAZAAR = 11;
    public static final int ID_PUSH_BAZAAR = 12;


    public Class getDestinationActivity() {
        return DestinationActivity;
    }

    public Drawable getFeatureImage() {
        return featureImage;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The raw Class type accepts any class, with no compile-time check on what it is.
     */
    public void setDestinationActivity(Class destinationActivity) {
        DestinationActivity = destinationActivity;
    }

    public void setFeatureImage(Drawable featureImage) {
        this.featureImage = featureImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
