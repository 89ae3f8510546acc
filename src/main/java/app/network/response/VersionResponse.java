/*
 * Carries a Gson-decoded version-check reply: an error flag, a version number, a link and a force
 * value.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * version and force are primitive ints, so a missing key reads as 0 rather than null.
     */
    @SerializedName("version")
    @Expose
    private int version;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("force")
    @Expose
    private int force;

    public Boolean getError() {
        return error;
    }

    public int getForce() {
        return force;
    }

    public String getLink() {
        return link;
    }

    public int getVersion() {
        return version;
    }

}
