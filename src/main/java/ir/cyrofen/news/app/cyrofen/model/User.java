/*
 * Holds profile values as plain strings plus an error flag, with one getter and one setter per
 * field and no logic between them. It carries no serialization annotations, so any mapper that
 * works by reflection sees the field names as declared.
 */
package ir.cyrofen.news.app.cyrofen.model;

public class User {

    private String id;
    private String name;
    private String phone;
    private String birthday;
    private String biography;
    private String image;
    private String city;
    private String gender;
    /**
     * Counts are stored as strings, so arithmetic or numeric sorting needs parsing first, and
     * parsing throws NumberFormatException on non-digit text.
     */
    private String numberComment;
    private String numberPost;
    private String idBazaar;
    /**
     * Boxed Boolean that stays null until set; unboxing it in a condition such as if
     * (user.getError()) throws NullPointerException when unset.
     */
    private Boolean error;

    public Boolean getError() {
        return error;
    }

    public String getBiography() {
        return biography;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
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

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getIdBazaar() {
        return idBazaar;
    }

    public void setIdBazaar(String idBazaar) {
        this.idBazaar = idBazaar;
    }
}
