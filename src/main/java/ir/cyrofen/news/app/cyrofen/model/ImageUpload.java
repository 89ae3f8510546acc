/*
 * Holds one uploaded-image record that Gson fills from JSON, matching each private field to the
 * key in its @SerializedName annotation. The class has getters only, so once parsed its values can
 * be read but not changed through it, and a key the JSON lacks leaves its field null.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reader's uploaded image. The counts are Strings, shown as text; "like" is "0" when not liked.
 */
public class ImageUpload {

    @SerializedName("id")
    private String id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userImage")
    private String userImage;
    @SerializedName("image")
    private String image;
    @SerializedName("description")
    private String description;
    @SerializedName("date")
    private String date;
    /**
     * Kept as the text that was sent, so any arithmetic on it needs a parse that copes with null.
     */
    @SerializedName("viewCount")
    private String viewCount;
    @SerializedName("likeCount")
    private String likeCount;
    @SerializedName("commentCount")
    private String commentCount;
    /**
     * Compare this as a string, not a number; it is null, not "0", when the key is absent from the
     * JSON.
     */
    @SerializedName("like")
    private String like;
    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLike() {
        return like;
    }

    public String getStatus() {
        return status;
    }
}
