// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): a plain map view over a GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** Tap = map click, long press = map long click, or on a draggable marker: drag start, moves, drag end. */
public class SupportMapFragment extends Fragment {

    /**
     * Draws markers as red dots on a plain ground, with no tiles, titles or panning, unlike Google
     * Maps; the ground turns dark when any style is set, and the view points the one GoogleMap's
     * redraw at itself.
     */
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout frame = new FrameLayout(context);
        MapSurface surface = new MapSurface(context, map);
        frame.addView(surface);
        LinearLayout zoomButtons = new LinearLayout(context);
        zoomButtons.setOrientation(LinearLayout.VERTICAL);
        for (int step : new int[]{1, -1}) {
            Button button = new Button(context);
            button.setText(step > 0 ? "+" : "-");
            // Steps zoom by one with no limit, whereas Google Maps keeps zoom within its range.
            button.setOnClickListener(v -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.target, map.zoom + step)));
            zoomButtons.addView(button);
        }
        frame.addView(zoomButtons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        map.redraw = () -> {
            zoomButtons.setVisibility(map.uiSettings.zoomControlsEnabled ? View.VISIBLE : View.GONE);
            surface.invalidate();
        };
        map.redraw.run();
        return frame;
    }

    @Override
    public void onDestroyView() {
        map.redraw = () -> { };
        super.onDestroyView();
    }

    private static class MapSurface extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;
        private Marker dragged;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap gives a map click even on a marker, where Google Maps would give a
                    // marker click instead.
                    if (map.onMapClickListener != null) map.onMapClickListener.onMapClick(toLatLng(e.getX(), e.getY()));
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    float reach = 24 * getResources().getDisplayMetrics().density;
                    for (Marker marker : map.markers) {
                        float[] p = toScreen(marker.getPosition());
                        if (marker.isDraggable() && Math.hypot(p[0] - e.getX(), p[1] - e.getY()) < reach) {
                            dragged = marker;
                            if (map.onMarkerDragListener != null) map.onMarkerDragListener.onMarkerDragStart(marker);
                            return;
                        }
                    }
                    if (map.onMapLongClickListener != null) map.onMapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // A one-finger drag never pans the camera here; a move only carries a marker picked up
            // by a long press.
            if (dragged != null && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                dragged.setPosition(toLatLng(e.getX(), e.getY()));
                if (map.onMarkerDragListener != null) map.onMarkerDragListener.onMarkerDrag(dragged);
                return true;
            }
            if (dragged != null && (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                Marker marker = dragged;
                dragged = null;
                if (map.onMarkerDragListener != null) map.onMarkerDragListener.onMarkerDragEnd(marker);
                return true;
            }
            return gestures.onTouchEvent(e);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(map.style != null ? Color.rgb(36, 47, 62) : Color.rgb(229, 227, 223));
            paint.setColor(Color.rgb(219, 68, 55));
            float radius = 8 * getResources().getDisplayMetrics().density;
            for (Marker marker : map.markers) {
                float[] p = toScreen(marker.getPosition());
                canvas.drawCircle(p[0], p[1], radius, paint);
            }
        }

        /** Web Mercator: the world is 256dp * 2^zoom wide, the camera target sits at the view's centre. */
        private double worldSize() {
            return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
        }

        private double[] toWorld(LatLng p) {
            double sin = Math.sin(Math.toRadians(p.latitude));
            return new double[]{(p.longitude + 180) / 360 * worldSize(),
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
        }

        private float[] toScreen(LatLng p) {
            double[] w = toWorld(p), c = toWorld(map.target);
            return new float[]{(float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0)};
        }

        private LatLng toLatLng(float x, float y) {
            double[] c = toWorld(map.target);
            double wx = c[0] + x - getWidth() / 2.0, wy = c[1] + y - getHeight() / 2.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
            return new LatLng(lat, wx / worldSize() * 360 - 180);
        }
    }
}
