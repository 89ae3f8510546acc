/*
 * Holds one ad category that Gson builds from JSON and that can be passed between Android
 * components as a Parcelable. The Parcel constructor reads the three ints and then the four
 * strings in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both together. CREATOR is what Android calls to rebuild an instance, or an array of
 * them, from a parcel.
 */
package ir.cyrofen.news.app.cyrofen.model.modelBazaar;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one ad category: a root has parent 0 and category_id 0, a second level has parent 0 and
 * its root's id in category_id, a deeper level has its parent's id in parent. Color is hex without "#".
 */
public class CategoriesBazaar implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("parent")
    @Expose
    private int parent;
    /**
     * An int: a missing parent or category_id key gives 0, so a category that lacks both reads as
     * a root.
     */
    @SerializedName("category_id")
    @Expose
    private int categoryId;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("sub_category")
    @Expose
    private String subCategory;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("icon")
    @Expose
    private String icon;

    public int getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }

    public int getCategoryId() {
        return categoryId;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Gson uses a no-argument constructor when one exists; without it, adding the Parcel
     * constructor would leave Gson to create instances without running any constructor.
     */
    public CategoriesBazaar() {
    }

    protected CategoriesBazaar(Parcel in) {
        id = in.readInt();
        parent = in.readInt();
        categoryId = in.readInt();
        category = in.readString();
        subCategory = in.readString();
        color = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent);
        dest.writeInt(categoryId);
        dest.writeString(category);
        dest.writeString(subCategory);
        dest.writeString(color);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        // 0, since none of the written values is a file descriptor.
        return 0;
    }

    public static final Creator<CategoriesBazaar> CREATOR = new Creator<CategoriesBazaar>() {
        @Override
        public CategoriesBazaar createFromParcel(Parcel in) {
            return new CategoriesBazaar(in);
        }

        @Override
        public CategoriesBazaar[] newArray(int size) {
            return new CategoriesBazaar[size];
        }
    };
}
