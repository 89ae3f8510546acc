// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps the camera and markers, hands clicks and drags on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** No tiles are drawn here: SupportMapFragment's view shows the markers over a plain ground (Web Mercator). */
public final class GoogleMap {

    /**
     * Holds the camera, markers, style and listeners that SupportMapFragment's view reads, and
     * runs redraw after each change.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    MapStyleOptions style;
    OnMapClickListener onMapClickListener;
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerDragListener onMarkerDragListener;
    Runnable redraw = () -> { };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, () -> redraw.run());
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /** Moves the camera at once (no animation here). */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Always returns true without reading the JSON, unlike Google Maps, which returns false when a
     * style fails to parse; here a style only darkens the ground.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        redraw.run();
        return true;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }
}
