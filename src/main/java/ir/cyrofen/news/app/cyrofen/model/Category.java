/*
 * Gson fills the private fields straight from the JSON keys id, title, image, activity and span.
 * There are no setters, so an instance stays as parsed.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tile of the news world tab: getActivity names the screen it opens, getSpan is "cols,rows".
 */
public class Category {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("activity")
    @Expose
    private String activity;
    @SerializedName("span")
    @Expose
    private String span;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getActivity() {
        return activity;
    }

    /**
     * Raw text such as "2,1" for two columns by one row; splitting and parsing are left to the
     * caller.
     */
    public String getSpan() {
        return span;
    }

}
