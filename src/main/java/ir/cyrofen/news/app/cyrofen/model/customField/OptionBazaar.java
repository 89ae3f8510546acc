/*
 * Maps one JSON option entry onto five fields by the keys in @SerializedName, each read and
 * written through a plain getter and setter. The string fields stay as received and are null when
 * their key is absent.
 */
package ir.cyrofen.news.app.cyrofen.model.customField;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionBazaar {


    @SerializedName("custom_field_id")
    @Expose
    private String customFieldId;
    @SerializedName("option_id")
    @Expose
    private String optionId;
    @SerializedName("option_key")
    @Expose
    private String optionKey;
    @SerializedName("option_value")
    @Expose
    private String optionValue;
    /**
     * Boxed Boolean: a missing key leaves it null, and Boolean.TRUE.equals(getSelected()) tests it
     * without the NullPointerException that unboxing null would throw.
     */
    @SerializedName("selected")
    @Expose
    private Boolean selected;

    public String getCustomFieldId() {
        return customFieldId;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }



}
