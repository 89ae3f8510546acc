/*
 * Carries one Gson-decoded JSON reply with bazaar posts, top-level and sub-categories, locations,
 * a nested info table, a user id, advertising fields and an error flag. Gson fills each field from
 * its @SerializedName key, and the getters return the values as read. Any key missing from the
 * reply leaves its field null.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.List;

public class BazaarResponse {

    @SerializedName("posts")
    @Expose
    private List<Bazaar> posts = null;
    @SerializedName("categories")
    @Expose
    private List<CategoriesBazaar> categories = null;
    /**
     * Shares the CategoriesBazaar type with categories but is read from the separate
     * "sub_categories" key.
     */
    @SerializedName("sub_categories")
    @Expose
    private List<CategoriesBazaar> subCategories = null;
    @SerializedName("locations")
    @Expose
    private List<LocationBaazar> locations = null;
    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * A list of string rows; nothing here sets a row length or gives the cells a meaning.
     */
    @SerializedName("info")
    @Expose
    private List<List<String>> info = null;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("picAdvertising")
    @Expose
    private String picAdvertising;
    @SerializedName("urlAdvertising")
    @Expose
    private String urlAdvertising;
    /**
     * Kept as a String rather than a boolean, so whatever text the server sends arrives
     * unconverted.
     */
    @SerializedName("activeAdvertising")
    @Expose
    private String activeAdvertising;

    public List<CategoriesBazaar> getCategories() {
        return categories;
    }

    public Boolean getError() {
        return error;
    }

    public List<List<String>> getInfo() {
        return info;
    }

    public List<LocationBaazar> getLocations() {
        return locations;
    }

    public List<Bazaar> getPosts() {
        return posts;
    }

    public List<CategoriesBazaar> getSubCategories() {
        return subCategories;
    }

    public String getUserId() {
        return userId;
    }

    public String getPicAdvertising() {
        return picAdvertising;
    }

    public String getUrlAdvertising() {
        return urlAdvertising;
    }

    public String getActiveAdvertising() {
        return activeAdvertising;
    }
}
