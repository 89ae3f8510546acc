// Stand-in for Play services' LocationRequest (com.google.android.gms.location): what the settings check is asked about.
package com.google.android.gms.location;

/** The stand-in check answers "satisfied" whatever is asked, so the values are not kept. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
