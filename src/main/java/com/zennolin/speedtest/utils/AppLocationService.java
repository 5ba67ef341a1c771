/*
 * Returns a provider's cached last location after registering this object for that provider's
 * updates; all four listener callbacks are empty, so later fixes are ignored and the result comes
 * only from the cache.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Gives the last known location of a provider, asking it for updates while it is enabled.
 */
public class AppLocationService implements LocationListener {

    /**
     * Two minutes: 1000 * 60 * 2 = 120000 ms as the minimum time between updates.
     */
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
    /**
     * Metres of movement needed before an update.
     */
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    private LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Null when the provider is disabled, the location permission is missing (SecurityException),
     * or no fix is cached yet.
     */
    public Location getLocation(String provider) {
        try {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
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
}
