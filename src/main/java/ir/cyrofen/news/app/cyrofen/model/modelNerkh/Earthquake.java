/*
 * Gson model of one earthquake entry with a getter and setter per field. The field names differ
 * from the JSON keys, so parsing depends only on the @SerializedName values: renaming a Java field
 * keeps parsing working, but changing an annotation breaks the match.
 */
package ir.cyrofen.news.app.cyrofen.model.modelNerkh;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "earthquakes" list: region (name), magnitude (mag), id and time (date).
 */
public class Earthquake {

    @SerializedName("name")
    private String region;
    /**
     * Magnitude stays text, so ordering by it needs a numeric parse.
     */
    @SerializedName("mag")
    private String magnitude;
    @SerializedName("id")
    private String id;
    @SerializedName("date")
    private String time;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(String magnitude) {
        this.magnitude = magnitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
