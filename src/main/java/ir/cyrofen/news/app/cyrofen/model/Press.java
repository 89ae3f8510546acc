package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one press entry. The JSON keys are mixed case ("ID", "Nashrie", "nimtaapp",
 * "Title") and each must match the response exactly.
 */
public class Press {

    /**
     * The id is kept as a String, so ids compare as text and not as numbers.
     */
    @SerializedName("ID")
    @Expose
    private String iD;
    @SerializedName("Nashrie")
    @Expose
    private String nashrie;
    @SerializedName("nimtaapp")
    @Expose
    private String nimtaapp;
    @SerializedName("Title")
    @Expose
    private String title;

    /**
     * 
     * @return
     *     The iD
     */
    public String getID() {
        return iD;
    }

    /**
     * 
     * @return
     *     The nashrie
     */
    public String getNashrie() {
        return nashrie;
    }

    /**
     * 
     * @return
     *     The nimtaapp
     */
    public String getNimtaapp() {
        return nimtaapp;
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
     * @param iD
     *     The ID
     */
    public void setID(String iD) {
        this.iD = iD;
    }

    /**
     * 
     * @param nashrie
     *     The Nashrie
     */
    public void setNashrie(String nashrie) {
        this.nashrie = nashrie;
    }

    /**
     * 
     * @param nimtaapp
     *     The nimtaapp
     */
    public void setNimtaapp(String nimtaapp) {
        this.nimtaapp = nimtaapp;
    }

    /**
     * 
     * @param title
     *     The Title
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
