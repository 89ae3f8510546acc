/*
 * Gson model for one comment, filled by JSON key. likeCount and dislikeCount are primitive ints,
 * so a missing or null key leaves them at 0. Only status, the reader's vote and the two counts
 * have setters, so those can be changed in place while identity and content stay as received.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A comment as the comment endpoints send it; getParentComment is null for a top-level comment.
 * getLike is the reader's own vote ("like", "disLike" or empty).
 */
public class Comments {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("parent_comment")
    @Expose
    private String parentComment;
    @SerializedName("post_id")
    @Expose
    private String postId;
    @SerializedName("uploaded_image_id")
    @Expose
    private String uploadedImageId;
    @SerializedName("author")
    @Expose
    private String author;
    @SerializedName("author_id")
    @Expose
    private String authorId;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Kept as text, so a comparison must use the exact spellings "like" and "disLike".
     */
    @SerializedName("like")
    @Expose
    private String like;
    @SerializedName("like_count")
    @Expose
    private int likeCount;
    @SerializedName("dislike_count")
    @Expose
    private int dislikeCount;

    public String getId() {
        return id;
    }

    public String getParentComment() {
        return parentComment;
    }

    public String getPostId() {
        return postId;
    }

    public String getUploadedImageId() {
        return uploadedImageId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getLike() {
        return like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    /**
     * Changes only this object; nothing here sends the value anywhere.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Does not touch the counts; changing a vote needs setLikeCount and setDislikeCount as well
     * for the numbers to match.
     */
    public void setLike(String like) {
        this.like = like;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }
}
