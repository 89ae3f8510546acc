/*
 * Carries a Gson-decoded upload reply: the stored image name plus two Boolean flags, status and
 * errors, each read from its own key and null when missing.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadStatusResponse {

    @SerializedName("image_name")
    @Expose
    private String imageName;
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("errors")
    @Expose
    private Boolean errors;

    public Boolean getErrors() {
        return errors;
    }

    public String getImageName() {
        return imageName;
    }

    public Boolean getStatus() {
        return status;
    }
}
