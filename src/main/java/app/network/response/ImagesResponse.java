/*
 * Carries a Gson-decoded reply with a post list, an uploaded-image list and two separate Boolean
 * error flags; each field stays null when its key is missing.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.ImageUpload;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.List;

public class ImagesResponse {

    /**
     * The Posts list is read from the key "categorys", so the Java name and the JSON key differ;
     * changing the annotation string would stop the list from decoding.
     */
    @SerializedName("categorys")
    @Expose
    private List<Posts> posts = null;
    @SerializedName("ImageUpload")
    @Expose
    private List<ImageUpload> imageUpload = null;
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("errorImageUpload")
    @Expose
    private Boolean errorImageUpload;

    public List<Posts> getPosts() {
        return posts;
    }

    public Boolean getError() {
        return error;
    }

    public Boolean getErrorImageUpload() {
        return errorImageUpload;
    }

    public List<ImageUpload> getImageUpload() {
        return imageUpload;
    }
}
