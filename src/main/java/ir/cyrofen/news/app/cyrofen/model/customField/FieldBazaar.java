package ir.cyrofen.news.app.cyrofen.model.customField;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one custom field of a category. Type is "price-popup", "S" (spinner), "R" (radio),
 * "C" (checkboxes) or "T" (text); info_value is the ad's current value when editing.
 */
public class FieldBazaar {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("is_required")
    @Expose
    private String isRequired;
    @SerializedName("info_value")
    @Expose
    private String infoValue;
    @SerializedName("options")
    @Expose
    private List<OptionBazaar> options;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public List<OptionBazaar> getOptions() {
        return options;
    }
}
