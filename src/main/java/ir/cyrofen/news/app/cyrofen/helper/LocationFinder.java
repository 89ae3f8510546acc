package ir.cyrofen.news.app.cyrofen.helper;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import app.toast.CustomToast;
import ir.cyrofen.news.app.cyrofen.app.G;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports a location from the first GPS or network fix, or after 20 seconds from the freshest
 * last-known location.
 */
public class LocationFinder{

    /**
     * Callback to deliver result of location searching
     */
    public static abstract class LocationCallback {

        /**
         * Called when location found
         * @param location found location
         */
        public abstract void onLocationResult(Location location);
    }

    /**
     * This task executed by a timer to deliver location result by GPS and NETWORK when timer delay is expired
     */
    class LocationTimeoutTask extends TimerTask {
        private final Timer owner = timer;

        /**
         * Runs on the Timer's background thread, not the main thread.
         */
        @Override
        public void run() {
            owner.cancel();
            // The answer is given on the main thread, where the callers touch their views and maps.
            G.getHandler().post(this::deliver);
        }

        private void deliver() {

            //Init Permission Requester
            PermissionRequester permissionRequester = new PermissionRequester();

            //Request runtime permission
            permissionRequester.requestPermission(G.getCurrentActivity() , Manifest.permission.ACCESS_FINE_LOCATION, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied() {
                    //show an error toast
                    CustomToast.makeError( G.getContext() , " canceled permission", Toast.LENGTH_SHORT).show();

                }
            });

            // Listeners are removed first so that a late fix cannot deliver a second result after
            // this timeout answer.
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            Location netAccuracy=null,gpsAccuracy=null;

            if (gpsEnabled)
                gpsAccuracy = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled)
                netAccuracy = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // With both last-known fixes present, the one with the later timestamp wins, e.g. a
            // GPS time of 5000 beats a network time of 4000.
            if ( gpsAccuracy!=null && netAccuracy!=null ){
                if ( gpsAccuracy.getTime() > netAccuracy.getTime() )
                    callback.onLocationResult(gpsAccuracy);
                else
                    callback.onLocationResult(netAccuracy);
                return;
            }

            if ( gpsAccuracy!=null ){
                callback.onLocationResult(gpsAccuracy);
                return;
            }

            if ( netAccuracy!=null ){
                callback.onLocationResult(netAccuracy);
                return;
            }

            // The callback must handle null, which means neither provider had any last-known fix.
            callback.onLocationResult(null);
        }
    }

    Timer timer;

    /**
     * Returns false without starting anything when both providers are disabled; otherwise it
     * starts the listeners and the timer and returns true.
     */
    public boolean requestLocation(Context context, LocationCallback result){

        //Init Permission Requester
       PermissionRequester permissionRequester = new PermissionRequester();

        //Request runtime permission
        permissionRequester.requestPermission(G.getCurrentActivity() , Manifest.permission.ACCESS_FINE_LOCATION, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                //show an error toast
                CustomToast.makeError( G.getContext() , " canceled permission", Toast.LENGTH_SHORT).show();

            }
        });

        // Each call replaces the stored callback, so overlapping requests deliver every result to
        // the latest caller.
        callback = result;
        // The manager is looked up once and reused on later calls.
        if(locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //provider checks may throw; failures are ignored
        try{
            // The flags keep their previous values when a check throws, so a stale true can carry
            // over from an earlier call.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        try{
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        //if gps and network is disable return false immediately
        if(!gpsEnabled && !networkEnabled)
            return false;

        //request location by gps if it is enabled
        if(gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);

        //request location by network if it is enabled
        if(networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);

        //a timer that sends request timeout after 20 seconds
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // A fix from either listener cancels this timer, so only one of them delivers a result.
        timer.schedule(new LocationTimeoutTask(), 20000);

        return true;

    }

    boolean gpsEnabled=false;
    boolean networkEnabled=false;
    LocationCallback callback;
    LocationManager locationManager;


    /**
     * Occurs when user change position and gps update his location
     */
    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The timer is cancelled before reporting so that the timeout task cannot report a
            // second result.
            timer.cancel();
            callback.onLocationResult(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Occurs when user change position and network update his location
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // This mirrors the GPS listener; whichever provider answers first stops both
            // listeners.
            timer.cancel();
            callback.onLocationResult(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

}
