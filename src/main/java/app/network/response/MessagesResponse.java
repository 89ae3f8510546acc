/*
 * Carries a Gson-decoded list of PeopleTalk entries with two separate error flags, errorPeopleTalk
 * and error, each read from its own key and left null when absent.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.PeopleTalk;

import java.util.List;

public class MessagesResponse {

    @SerializedName("errorPeopleTalk")
    @Expose
    private Boolean errorPeopleTalk;
    @SerializedName("peopleTalk")
    @Expose
    private List<PeopleTalk> peopleTalk = null;
    @SerializedName("error")
    @Expose
    private Boolean error;

    public Boolean getError() {
        return error;
    }

    public Boolean getErrorPeopleTalk() {
        return errorPeopleTalk;
    }

    public List<PeopleTalk> getPeopleTalk() {
        return peopleTalk;
    }
}
