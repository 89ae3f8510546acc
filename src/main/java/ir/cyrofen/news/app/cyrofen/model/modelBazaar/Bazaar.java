/*
 * Holds one classified ad that Gson builds from JSON by the @SerializedName keys, with every field
 * marked @Expose. Title, price, category, sub-category and images have setters, so a parsed ad can
 * be edited in place; every other field is read-only after parsing. Coordinates, counts and flags
 * stay strings, so a caller parses them and must handle null for any key the answer leaves out.
 */
package ir.cyrofen.news.app.cyrofen.model.modelBazaar;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one classified ad. Numbers and flags ("0"/"1") arrive as strings.
 */
public class Bazaar {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as the server's string with no formatting applied here; a caller turning it into a
     * number must handle null and non-digit text.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("sub_category")
    @Expose
    private String subCategory;
    /**
     * The category and city ids here are strings, unlike the int ids of CategoriesBazaar and
     * LocationBaazar, so comparing them needs a conversion.
     */
    @SerializedName("category_id")
    @Expose
    private String categoryId;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Separate from image: the single image and this list come from different keys, and this class
     * does not keep them in step.
     */
    @SerializedName("images")
    @Expose
    private List<String> images;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Latitude and longitude arrive as text; Double.parseDouble throws on an empty or non-numeric
     * string, so a map use must guard the parse.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("show_map")
    @Expose
    private String showMap;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("view_count")
    @Expose
    private String viewCount;
    @SerializedName("plan")
    @Expose
    private String plan;
    /**
     * For paid through expired, test with "1".equals(value), so that a missing key, which leaves
     * null, gives false instead of a NullPointerException.
     */
    @SerializedName("paid")
    @Expose
    private String paid;
    @SerializedName("shown")
    @Expose
    private String shown;
    @SerializedName("active")
    @Expose
    private String active;
    @SerializedName("rejected")
    @Expose
    private String rejected;
    @SerializedName("expired")
    @Expose
    private String expired;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getImages.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getShowMap() {
        return showMap;
    }

    public String getLink() {
        return link;
    }

    public String getSlug() {
        return slug;
    }

    public String getDate() {
        return date;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getPlan() {
        return plan;
    }

    public String getPaid() {
        return paid;
    }

    public String getShown() {
        return shown;
    }

    public String getActive() {
        return active;
    }

    public String getRejected() {
        return rejected;
    }

    public String getExpired() {
        return expired;
    }
}
