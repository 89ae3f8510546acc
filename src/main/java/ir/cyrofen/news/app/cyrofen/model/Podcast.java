/*
 * Read-only Gson model of the podcast entry; the @Expose marks matter only to a Gson built to
 * handle exposed fields alone, which still reads all three keys here.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The feed's podcast: title, text and the sound file's link.
 */
public class Podcast {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("link_sound")
    @Expose
    private String linkSound;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLinkSound() {
        return linkSound;
    }

}
