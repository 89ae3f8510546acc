/*
 * Carries Gson-decoded replies shared by several requests: news, banner and recommended post
 * lists, podcasts, advertising strings, image base URLs and like-request flags. Fields that a
 * given reply does not send keep their defaults, which is null for the lists, Strings and Boolean
 * fields and false for the two primitive booleans.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.Podcast;
import ir.cyrofen.news.app.cyrofen.model.Posts;

import java.util.List;

public class LikeResponse {

    @SerializedName("news")
    @Expose
    private List<Posts> news = null;
    @SerializedName("banners")
    @Expose
    private List<Posts> banners = null;
    @SerializedName("recommended_posts")
    @Expose
    private List<Posts> recommendedPosts = null;
    /**
     * error and errorNews are Boolean wrappers read from separate keys, so a caller must check the
     * flag its own request returns and guard against null before unboxing.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("picAdvertising")
    @Expose
    private String picAdvertising;
    @SerializedName("urlAdvertising")
    @Expose
    private String urlAdvertising;
    @SerializedName("activeAdvertising")
    @Expose
    private String activeAdvertising;
    @SerializedName("errorNews")
    @Expose
    private Boolean errorNews;
    /**
     * Read from the capitalised key "Podcast".
     */
    @SerializedName("Podcast")
    @Expose
    private List<Podcast> podcast = null;
    /**
     * The media list's keyword and image base URLs (MediaFragment passes them to PostsAdapter).
     */
    @SerializedName("keyword")
    @Expose
    private String keyword;
    @SerializedName("baseUrlPostImage")
    @Expose
    private String baseUrlPostImage;
    @SerializedName("baseUrlGalleryImage")
    @Expose
    private String baseUrlGalleryImage;
    /**
     * Results of a like request (comment/insertNewLikeComment), which answers with "error" and
     * one of these two flags.
     */
    @SerializedName("status_register_like")
    @Expose
    private boolean statusRegisterLike;
    /**
     * A primitive boolean like statusRegisterLike, so a reply without "state" reads as false,
     * which cannot be told apart from an explicit false.
     */
    @SerializedName("state")
    @Expose
    private boolean state;

    public String getKeyword() {
        return keyword;
    }

    public String getBaseUrlPostImage() {
        return baseUrlPostImage;
    }

    public String getBaseUrlGalleryImage() {
        return baseUrlGalleryImage;
    }

    public String getActiveAdvertising() {
        return activeAdvertising;
    }

    public List<Posts> getBanners() {
        return banners;
    }

    public List<Posts> getRecommendedPosts() {
        return recommendedPosts;
    }

    public Boolean getError() {
        return error;
    }

    public Boolean getErrorNews() {
        return errorNews;
    }

    public List<Posts> getNews() {
        return news;
    }

    public String getPicAdvertising() {
        return picAdvertising;
    }

    public List<Podcast> getPodcast() {
        return podcast;
    }

    public String getUrlAdvertising() {
        return urlAdvertising;
    }

    /**
     * Gson reads and writes the field directly, so the getter names have no effect on decoding.
     */
    public boolean getStatusRegisterLike() {
        return statusRegisterLike;
    }

    public boolean getState() {
        return state;
    }
}
