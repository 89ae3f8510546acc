/*
 * Carries a Gson-decoded list of comments together with the errorComments flag; each stays null
 * when its key is absent from the JSON.
 */
package app.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.cyrofen.news.app.cyrofen.model.Comments;

import java.util.List;

public class CommentsResponse {

    @SerializedName("errorComments")
    @Expose
    private Boolean errorComments;
    @SerializedName("comments")
    @Expose
    private List<Comments> comments = null;

    public List<Comments> getComments() {
        return comments;
    }

    public Boolean getErrorComments() {
        return errorComments;
    }
}
