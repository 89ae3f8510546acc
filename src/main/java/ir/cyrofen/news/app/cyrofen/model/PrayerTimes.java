/*
 * Holds one JSON record of times and place data, filled by Gson through the key in each
 * @SerializedName. Each field has a getter, a void setter and a with-method that sets the same
 * field and returns this, so calls can be chained. Every with-method changes the instance it is
 * called on and makes no copy, so a chain started on a shared object alters that object. Fields
 * missing from the JSON stay null, and every time is kept as the string received, with no parsing.
 */
package ir.cyrofen.news.app.cyrofen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrayerTimes {

    @SerializedName("CityLName")
    @Expose
    private String cityLName;
    @SerializedName("CityName")
    @Expose
    private String cityName;
    @SerializedName("CountryLName")
    @Expose
    private String countryLName;
    @SerializedName("CountryName")
    @Expose
    private String countryName;
    /**
     * Typed as Object, so Gson stores whatever JSON shape arrives: a string stays a String, a
     * number becomes a Double, an object becomes a map and an array a list.
     */
    @SerializedName("DayLenght")
    @Expose
    private Object dayLenght;
    @SerializedName("Imsaak")
    @Expose
    private String imsaak;
    @SerializedName("Maghreb")
    @Expose
    private String maghreb;
    @SerializedName("Midnight")
    @Expose
    private String midnight;
    @SerializedName("Noon")
    @Expose
    private String noon;
    /**
     * Also Object, so the stored type depends on the JSON shape in the same way as dayLenght.
     */
    @SerializedName("SimultaneityOfKaaba")
    @Expose
    private Object simultaneityOfKaaba;
    @SerializedName("Sunrise")
    @Expose
    private String sunrise;
    @SerializedName("Sunset")
    @Expose
    private String sunset;
    /**
     * Kept as text; this class parses no offset and applies none.
     */
    @SerializedName("TimeZone")
    @Expose
    private String timeZone;
    @SerializedName("Today")
    @Expose
    private String today;
    @SerializedName("TodayQamari")
    @Expose
    private String todayQamari;

    public String getCityLName() {
        return cityLName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryLName() {
        return countryLName;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Returns the raw deserialized value, so callers need an instanceof check, because a cast to
     * the wrong type throws ClassCastException.
     */
    public Object getDayLenght() {
        return dayLenght;
    }

    public String getImsaak() {
        return imsaak;
    }

    public String getMaghreb() {
        return maghreb;
    }

    public String getMidnight() {
        return midnight;
    }

    public String getNoon() {
        return noon;
    }

    public Object getSimultaneityOfKaaba() {
        return simultaneityOfKaaba;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getToday() {
        return today;
    }

    public String getTodayQamari() {
        return todayQamari;
    }

    public void setCityLName(String cityLName) {
        this.cityLName = cityLName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryLName(String countryLName) {
        this.countryLName = countryLName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setDayLenght(Object dayLenght) {
        this.dayLenght = dayLenght;
    }

    public void setImsaak(String imsaak) {
        this.imsaak = imsaak;
    }

    public void setMaghreb(String maghreb) {
        this.maghreb = maghreb;
    }

    public void setMidnight(String midnight) {
        this.midnight = midnight;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public void setSimultaneityOfKaaba(Object simultaneityOfKaaba) {
        this.simultaneityOfKaaba = simultaneityOfKaaba;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public void setTodayQamari(String todayQamari) {
        this.todayQamari = todayQamari;
    }

    /**
     * Same effect as setCityLName but returns this; for example new
     * PrayerTimes().withCityName(a).withNoon(b) yields one object with those two fields set and
     * every other field null.
     */
    public PrayerTimes withCityLName(String cityLName) {
        this.cityLName = cityLName;
        return this;
    }

    public PrayerTimes withCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public PrayerTimes withCountryLName(String countryLName) {
        this.countryLName = countryLName;
        return this;
    }

    public PrayerTimes withCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    /**
     * Accepts any Object, so a value set here need not match the shape Gson would produce for this
     * key.
     */
    public PrayerTimes withDayLenght(Object dayLenght) {
        this.dayLenght = dayLenght;
        return this;
    }

    public PrayerTimes withImsaak(String imsaak) {
        this.imsaak = imsaak;
        return this;
    }

    public PrayerTimes withMaghreb(String maghreb) {
        this.maghreb = maghreb;
        return this;
    }

    public PrayerTimes withMidnight(String midnight) {
        this.midnight = midnight;
        return this;
    }

    public PrayerTimes withNoon(String noon) {
        this.noon = noon;
        return this;
    }

    public PrayerTimes withSimultaneityOfKaaba(Object simultaneityOfKaaba) {
        this.simultaneityOfKaaba = simultaneityOfKaaba;
        return this;
    }

    public PrayerTimes withSunrise(String sunrise) {
        this.sunrise = sunrise;
        return this;
    }

    public PrayerTimes withSunset(String sunset) {
        this.sunset = sunset;
        return this;
    }

    public PrayerTimes withTimeZone(String timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public PrayerTimes withToday(String today) {
        this.today = today;
        return this;
    }

    public PrayerTimes withTodayQamari(String todayQamari) {
        this.todayQamari = todayQamari;
        return this;
    }
}
