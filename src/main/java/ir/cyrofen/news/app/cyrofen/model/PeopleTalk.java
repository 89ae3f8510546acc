/*
 * Holds one wall message that Gson builds from JSON by the @SerializedName keys. Identity, author
 * and date have getters only, while message, like state, both counts and status also have setters,
 * so a parsed item can be updated in place without parsing it again.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reader's message on the people's talk wall. "like" is "like", "disLike" or "".
 */
public class PeopleTalk {

    @SerializedName("id")
    private String id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("userImage")
    private String userImage;
    @SerializedName("message")
    private String message;
    @SerializedName("date")
    private String date;
    /**
     * Set through setLike; the class does not tie it to likeCount or dislikeCount, so a caller
     * that changes one must change the others itself.
     */
    @SerializedName("like")
    private String like;
    /**
     * An int, unlike the other fields: a missing key gives 0, and a value Gson cannot read as a
     * number makes the parse fail.
     */
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("dislikeCount")
    private int dislikeCount;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
