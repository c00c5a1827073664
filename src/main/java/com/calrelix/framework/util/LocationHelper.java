/*
 * A process-wide singleton asks Android's LocationManager for updates and passes the results to
 * one stored callback. requestLocation walks the enabled providers and registers the shared
 * locationListener on each until one has a last known fix. It reports that fix through
 * onLastLocation and stops. The listener's first update unregisters it and is reported through
 * onLocation. A later requestLocation call replaces the callback, so only the latest caller hears
 * results.
 */
package com.calrelix.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class LocationHelper {

    private LocationManager locationManager;
    private Context context;
    /**
     * The Context from the first getInstance call is kept for good, and later calls' contexts are
     * ignored.
     */
    private static LocationHelper instance;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public interface LocationCallback {
        void onLastLocation(Location location);
        void onLocation(Location location);
    }

    private LocationCallback callback;




    /**
     * Returns null in all cases. It stops before registering on a provider when pageContext has
     * neither fine nor coarse location permission.
     */
    public String requestLocation(Context pageContext,LocationCallback locationCallback) {
        this.callback = locationCallback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {

            if (ContextCompat.checkSelfPermission(pageContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(pageContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // Updates arrive no more than every 3000 ms and after at least 1 metre of movement;
            // the first one reaches onLocation after this method returns and removes the listener.
            locationManager.requestLocationUpdates(provider, 3000, 1,locationListener);
            // A provider without a cached fix stays registered while the loop moves on. For
            // example, with gps then network enabled and gps lacking a fix, the listener is
            // registered on both and onLastLocation gets the network fix.
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if(lastLocation==null){
                continue;
            }

            if(this.callback!=null){
                this.callback.onLastLocation(lastLocation);
            }

            break;

        }
        return null;
    }

    public LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // removeUpdates unregisters this listener from every provider, so only the first
            // update reaches onLocation.
            locationManager.removeUpdates(this);
            if(callback!=null){
                callback.onLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            System.out.println("Status changed");
        }

        @Override
        public void onProviderEnabled(String provider) {

            System.out.println("Status onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {

            System.out.println("Status onProviderEnabled");
        }
    };
}
