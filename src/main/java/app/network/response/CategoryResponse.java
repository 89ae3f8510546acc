/*
 * Carries a Gson-decoded reply with a category list, its own errorCategory flag and a posts_text
 * string; any field whose key is absent stays null.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.Category;

import java.util.List;

public class CategoryResponse {

    @SerializedName("category")
    @Expose
    private List<Category> category = null;
    /**
     * Read from "errorCategory", not "error", so a reply that uses the plain key leaves this null.
     */
    @SerializedName("errorCategory")
    @Expose
    private Boolean errorCategory;
    @SerializedName("posts_text")
    @Expose
    private String postsText;

    public List<Category> getCategory() {
        return category;
    }

    public Boolean getErrorCategory() {
        return errorCategory;
    }

    public String getPostsText() {
        return postsText;
    }
}
