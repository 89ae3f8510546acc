/*
 * Lets the user pick a point on a Google Map and passes its latitude and longitude to
 * WeatherMainActivity. The starting point comes from the "lat"/"lon" extras or from fixed
 * defaults. showLocation places it once onMapReady has stored the map, and it also installs the
 * tap, long-press and drag handlers that move the single marker. The location button either asks
 * for fine-location permission and centres on the device's fix, or opens the Play services
 * settings dialog when GPS exists but is off. The map and marker fields are shared by all these
 * callbacks.
 */
package ir.cyrofen.news.app.cyrofen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.cyrofen.app.R;
import ir.cyrofen.news.app.cyrofen.app.G;
import ir.cyrofen.news.app.cyrofen.helper.LocationFinder;
import ir.cyrofen.news.app.cyrofen.helper.PermissionRequester;

import java.util.List;

import app.toast.CustomToast;
public class MapPickerActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Starting point read in onCreate and used once the map is ready.
     */
    private double initialLat;
    private double initialLng;
    private GoogleMap map;
    private Marker marker;
    /**
     * Loaded in onCreate but applied only when the user's mode flag is set.
     */
    private MapStyleOptions mapStyle;
    /**
     * Built on the first settings request only, and disconnected in onDestroy if it exists.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Builds and connects the client once, then asks the settings API whether a location request
     * can be met. Intervals are in milliseconds: 30 * 1000 = 30000 ms normally and 5 * 1000 = 5000
     * ms at the fastest. setAlwaysShow asks for the dialog to be shown.
     */
    private void requestLocationSettings() {
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects right away after a suspension.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            String s = "Location error " + connectionResult.getErrorMessage();
                        }
                    });
            googleApiClient = builder.build();
            googleApiClient.connect();
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            // Only RESOLUTION_REQUIRED is handled: the system dialog is started
                            // with request code 199 so the user can turn location on. Other status
                            // codes do nothing here, and a failed dialog launch is silently
                            // dropped.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    status.startResolutionForResult(MapPickerActivity.this, 199);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }

                                break;
                        }
                    }
                });
    }

    /**
     * On grant, LocationFinder looks up the device position and showLocation moves the marker
     * there; a null location leaves the map unchanged. A denial shows an error toast.
     */
    private void requestLocationPermission() {
        PermissionRequester permissionRequester = new PermissionRequester();
        permissionRequester.requestPermission(MapPickerActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            LocationFinder.LocationCallback req = new LocationFinder.LocationCallback() {
                                @Override
                                public void onLocationResult(Location location) {
                                    if (location != null)
                                        showLocation(location.getLatitude(), location.getLongitude());
                                }
                            };
                            new LocationFinder().requestLocation(MapPickerActivity.this, req);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {
                        CustomToast.makeError(G.getContext(), " canceled permission", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * True only if the device lists a GPS provider, whether or not it is switched on; a missing
     * LocationManager or provider list counts as no GPS.
     */
    private boolean isGpsAvailable(Context context) {
        List<String> provider;
        LocationManager lm = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        if (lm == null)
            return false;
        provider = lm.getAllProviders();

        if (provider == null)
            return false;

        return provider.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Does nothing until onMapReady sets map, and onMapReady calls it again with the starting
     * point. Each call replaces the previous marker and the map listeners, then zooms to level 10
     * around the point.
     */
    private void showLocation(double lat, double lng) {
        if (map == null) return;
        LatLng latlng = new LatLng(lat, lng);
        if (marker != null)
            marker.remove();
        marker = map.addMarker(new MarkerOptions()
                .position(latlng)
                .draggable(true));
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // marker is set just above, so long-press normally moves the existing marker
                // rather than adding one.
                if (marker == null) {
                    marker = map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(true));
                } else {
                    marker.setPosition(latLng);
                }
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the marker and recentres the camera on it.
                marker.setPosition(latLng);
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng));

            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                // The camera follows the marker while it is dragged.
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
        map.getUiSettings().setZoomControlsEnabled(true);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, 10);
        map.animateCamera(cu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The night style is applied before the first marker is placed.
        if (G.getUserHelper().getMode())
            googleMap.setMapStyle(mapStyle);
        showLocation(initialLat, initialLng);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_picker);

        Intent intent = getIntent();
        // Both extras are needed; if either is missing, both coordinates fall back to the
        // defaults.
        if (intent != null && intent.hasExtra("lat") && intent.hasExtra("lon")) {
            initialLat = intent.getDoubleExtra("lat", 30.810800367105934);
            initialLng = intent.getDoubleExtra("lon", 56.565929017961025);
        } else {
            initialLat = 30.810800367105934;
            initialLng = 56.565929017961025;
        }

        LocationServices.getFusedLocationProviderClient(MapPickerActivity.this);

        mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night);

        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment))
                .getMapAsync(this);

        ((FloatingActionButton) findViewById(R.id.fab))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trace of the branches: with GPS present and on, permission is requested;
                        // with GPS present but off, the settings dialog opens; with no GPS
                        // provider, a toast appears and execution falls through to the final
                        // permission request.
                        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(MapPickerActivity.this)) {
                            requestLocationPermission();
                            return;
                        }

                        if (!isGpsAvailable(MapPickerActivity.this)) {
                            Toast.makeText(G.getContext(), "Gps not Supported", Toast.LENGTH_SHORT).show();
                        }

                        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isGpsAvailable(MapPickerActivity.this)) {
                            Log.e("TAG", "Gps already enabled");
                            requestLocationSettings();
                            return;
                        }

                        Log.e("TAG", "Gps already enabled");
                        requestLocationPermission();

                    }
                });

        ((LinearLayout) findViewById(R.id.send_image_layout))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a marker nothing happens; otherwise its position goes to
                        // WeatherMainActivity as the "lat" and "lon" doubles.
                        if (marker == null) return;
                        Intent intent = new Intent(MapPickerActivity.this, WeatherMainActivity.class);
                        intent.putExtra("lat", marker.getPosition().latitude);
                        intent.putExtra("lon", marker.getPosition().longitude);
                        startActivity(intent);
                    }
                });

        ((AppCompatImageButton) findViewById(R.id.back_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back opens WeatherMainActivity with the same default coordinates used in
                        // onCreate, finishing this screen first.
                        Intent intent = new Intent(MapPickerActivity.this, WeatherMainActivity.class);
                        intent.putExtra("lat", 30.810800367105934);
                        intent.putExtra("lon", 56.565929017961025);
                        finish();
                        startActivity(intent);
                    }
                });

        showLocation(initialLat, initialLng);

    }

    @Override
    protected void onDestroy() {
        // The client exists only if location settings were requested during this screen's life.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null || map == null) return;
        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker != null)
            marker.remove();
        marker = map.addMarker(new MarkerOptions()
                .position(latlng)
                .draggable(true));
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, 10);
        map.animateCamera(cu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 with at least one result is passed to
        // PermissionRequester.deliverResult. Other codes, and empty results such as from an
        // interrupted request, get only the super call.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                int permission = grantResults[0];
                PermissionRequester.deliverResult(this, requestCode, permissions, grantResults);
            }
        }
    }

}
