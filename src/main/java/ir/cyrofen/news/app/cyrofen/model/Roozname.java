/*
 * Maps one JSON record onto eight string fields through Gson's @SerializedName and exposes each
 * value through a getter and a void setter. Values are held exactly as received, including those
 * under the image, logo and pdf keys, so any URL building or other processing happens in the
 * caller. A key missing from the JSON leaves its field null.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Roozname {

    /**
     * Declared as a String, so Gson reads a numeric JSON value into it as text, and any comparison
     * on it is a string comparison.
     */
    @SerializedName("nid")
    @Expose
    private String nid;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("field_magazine_image")
    @Expose
    private String fieldMagazineImage;
    @SerializedName("field_logo")
    @Expose
    private String fieldLogo;
    /**
     * The key has two underscores and the Java field has none, so this JSON spelling must stay as
     * is even if the field is renamed.
     */
    @SerializedName("field__pdf")
    @Expose
    private String fieldPdf;
    @SerializedName("field_tarykh_antshar")
    @Expose
    private String fieldTarykhAntshar;
    @SerializedName("field_title_magazine")
    @Expose
    private String fieldTitleMagazine;
    @SerializedName("view_node")
    @Expose
    private String viewNode;

    /**
     * 
     * @return
     *     The nid
     */
    public String getNid() {
        return nid;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @return
     *     The fieldMagazineImage
     */
    public String getFieldMagazineImage() {
        return fieldMagazineImage;
    }

    /**
     * 
     * @return
     *     The fieldLogo
     */
    public String getFieldLogo() {
        return fieldLogo;
    }

    /**
     * 
     * @return
     *     The fieldPdf
     */
    public String getFieldPdf() {
        return fieldPdf;
    }

    /**
     * 
     * @return
     *     The fieldTarykhAntshar
     */
    public String getFieldTarykhAntshar() {
        return fieldTarykhAntshar;
    }

    /**
     * 
     * @return
     *     The fieldTitleMagazine
     */
    public String getFieldTitleMagazine() {
        return fieldTitleMagazine;
    }

    /**
     * 
     * @return
     *     The viewNode
     */
    public String getViewNode() {
        return viewNode;
    }

    /**
     * 
     * @param nid
     *     The nid
     */
    public void setNid(String nid) {
        // Setters only store the value and do no null or format check, so the matching getter
        // returns whatever was passed, unchanged.
        this.nid = nid;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @param fieldMagazineImage
     *     The field_magazine_image
     */
    public void setFieldMagazineImage(String fieldMagazineImage) {
        this.fieldMagazineImage = fieldMagazineImage;
    }

    /**
     * 
     * @param fieldLogo
     *     The field_logo
     */
    public void setFieldLogo(String fieldLogo) {
        this.fieldLogo = fieldLogo;
    }

    /**
     * 
     * @param fieldPdf
     *     The field__pdf
     */
    public void setFieldPdf(String fieldPdf) {
        this.fieldPdf = fieldPdf;
    }

    /**
     * 
     * @param fieldTarykhAntshar
     *     The field_tarykh_antshar
     */
    public void setFieldTarykhAntshar(String fieldTarykhAntshar) {
        this.fieldTarykhAntshar = fieldTarykhAntshar;
    }

    /**
     * 
     * @param fieldTitleMagazine
     *     The field_title_magazine
     */
    public void setFieldTitleMagazine(String fieldTitleMagazine) {
        this.fieldTitleMagazine = fieldTitleMagazine;
    }

    /**
     * 
     * @param viewNode
     *     The view_node
     */
    public void setViewNode(String viewNode) {
        this.viewNode = viewNode;
    }

}
