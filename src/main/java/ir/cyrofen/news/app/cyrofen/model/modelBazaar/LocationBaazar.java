/*
 * Holds one state or city that Gson builds from JSON and that can travel between Android
 * components as a Parcelable. The Parcel constructor reads id, stateId, state and city in the
 * order writeToParcel writes them; the two must change together, or values read back shifted.
 */
package ir.cyrofen.news.app.cyrofen.model.modelBazaar;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one place: a state has state_id 0, a city carries its state's id in state_id.
 */
public class LocationBaazar implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    /**
     * Gson leaves this at 0 when the key is absent, which makes the entry look like a state.
     */
    @SerializedName("state_id")
    @Expose
    private int stateId;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("city")
    @Expose
    private String city;

    public int getId() {
        return id;
    }

    public int getStateId() {
        return stateId;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    /**
     * Gson uses this constructor when it creates instances.
     */
    public LocationBaazar() {
    }

    protected LocationBaazar(Parcel in) {
        id = in.readInt();
        stateId = in.readInt();
        state = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(stateId);
        dest.writeString(state);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        // 0, since none of the written values is a file descriptor.
        return 0;
    }

    public static final Creator<LocationBaazar> CREATOR = new Creator<LocationBaazar>() {
        @Override
        public LocationBaazar createFromParcel(Parcel in) {
            return new LocationBaazar(in);
        }

        @Override
        public LocationBaazar[] newArray(int size) {
            return new LocationBaazar[size];
        }
    };
}
