/*
 * Holds one post that Gson builds from JSON, each field filled from the key named in its
 * @SerializedName and marked @Expose. One class serves every post type, so fields whose keys a
 * given answer leaves out stay null and must be checked before use. The class has getters only, so
 * a parsed post cannot be changed through it.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news, media or gallery post as the post endpoints send it; all values are Strings.
 */
public class Posts {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Tells what kind of post this is; which of the other fields are filled is up to the sender
     * and is not checked here.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("short_title")
    @Expose
    private String shortTitle;
    @SerializedName("lead")
    @Expose
    private String lead;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("comment_count")
    @Expose
    private String commentCount;
    @SerializedName("view_count")
    @Expose
    private String viewCount;
    /**
     * Sent as its own value; nothing here keeps it equal to the size of images.
     */
    @SerializedName("images_count")
    @Expose
    private String imagesCount;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("video_reporter")
    @Expose
    private String videoReporter;
    @SerializedName("photographer")
    @Expose
    private String photographer;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * Each link_<number> key fills its own field beside link, so one may be null while others are
     * set.
     */
    @SerializedName("link_720")
    @Expose
    private String link720;
    @SerializedName("link_480")
    @Expose
    private String link480;
    @SerializedName("link_360")
    @Expose
    private String link360;
    @SerializedName("link_240")
    @Expose
    private String link240;
    /**
     * Null when the key is absent, so a missing key and an empty gallery look different to
     * callers: check for null before calling size().
     */
    @SerializedName("images")
    @Expose
    private List<String> images;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getLead() {
        return lead;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getImagesCount() {
        return imagesCount;
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public String getVideoReporter() {
        return videoReporter;
    }

    public String getPhotographer() {
        return photographer;
    }

    public String getLink() {
        return link;
    }

    public String getLink720() {
        return link720;
    }

    public String getLink480() {
        return link480;
    }

    public String getLink360() {
        return link360;
    }

    public String getLink240() {
        return link240;
    }

    public List<String> getImages() {
        return images;
    }

}
