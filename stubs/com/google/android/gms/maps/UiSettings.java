// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps).
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled;

    /** Shows +/- zoom buttons on the map. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
