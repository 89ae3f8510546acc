/*
 * Gson model of one car price row with a getter and setter for every field, so an item can be
 * built or changed by hand as well as parsed.
 */
package ir.cyrofen.news.app.cyrofen.model.modelNerkh;

import com.google.gson.annotations.SerializedName;

/**
 * One car price row of the "car" list: name, details, price, change and time.
 */
public class Car {

    @SerializedName("name")
    private String name;
    @SerializedName("details")
    private String details;
    /**
     * Price and change stay strings; nothing here parses them, so sorting or colouring by value
     * needs the caller to convert them and handle null.
     */
    @SerializedName("price")
    private String price;
    @SerializedName("change")
    private String change;
    @SerializedName("time")
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
