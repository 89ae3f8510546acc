/*
 * Carries one Gson-decoded JSON reply made of bazaar posts, custom field definitions, locations,
 * categories and an error flag. Gson fills each field from the key named in its @SerializedName,
 * and the getters hand back exactly what was read.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.customField.FieldBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.Bazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.CategoriesBazaar;
import ir.cyrofen.news.app.cyrofen.model.modelBazaar.LocationBaazar;

import java.util.List;

public class BazaarFieldsResponse {

    @SerializedName("posts")
    @Expose
    private List<Bazaar> posts = null;
    /**
     * A Boolean wrapper, so it stays null rather than false when the reply has no "error" key;
     * unboxing it without a null check would throw.
     */
    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * Read from the capitalised key "CustomField", unlike the lower-case keys around it; the JSON
     * key must match exactly.
     */
    @SerializedName("CustomField")
    @Expose
    private List<FieldBazaar> customField = null;
    @SerializedName("locations")
    @Expose
    private List<LocationBaazar> locations = null;
    @SerializedName("categories")
    @Expose
    private List<CategoriesBazaar> categories = null;

    public List<CategoriesBazaar> getCategories() {
        return categories;
    }

    public List<FieldBazaar> getCustomField() {
        return customField;
    }

    public Boolean getError() {
        return error;
    }

    public List<LocationBaazar> getLocations() {
        return locations;
    }

    public List<Bazaar> getPosts() {
        return posts;
    }
}
