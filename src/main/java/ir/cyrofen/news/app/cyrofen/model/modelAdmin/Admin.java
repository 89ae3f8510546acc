/*
 * Holds an admin record as strings plus a Boolean error flag, with paired getters and setters and
 * no logic. Two fields use snake_case names and their accessors keep that spelling, so callers
 * must use getFull_name and getUnique_id.
 */
package ir.cyrofen.news.app.cyrofen.model.modelAdmin;

public class Admin {

    private String id;
    private String full_name;
    private String phone;
    private String unique_id;
    private String pic;
    private String email;
    /**
     * Counts are strings, so callers must parse them before doing any arithmetic.
     */
    private String numberComment;
    private String numberPost;
    /**
     * Null until set; unboxing a null value here throws NullPointerException.
     */
    private Boolean error;

    public String getEmail() {
        return email;
    }

    public Boolean getError() {
        return error;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getId() {
        return id;
    }

    public String getNumberComment() {
        return numberComment;
    }

    public String getNumberPost() {
        return numberPost;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumberComment(String numberComment) {
        this.numberComment = numberComment;
    }

    public void setNumberPost(String numberPost) {
        this.numberPost = numberPost;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }
}
