// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a point the map keeps and draws.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final Runnable redraw;
    private LatLng position;
    private final String title;
    private final boolean draggable;

    /** Made by GoogleMap.addMarker, which passes its marker list and its redraw. */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
        this.position = options.position;
        this.title = options.title;
        this.draggable = options.draggable;
        this.markers = markers;
        this.redraw = redraw;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        markers.remove(this);
        redraw.run();
    }
}
