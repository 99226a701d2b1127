package com.melrenia.wearhealth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * GPS position updates handed to a listener until closeLocation.
 */
public class GpsUtils {
    private final LocationManager locationManager;
    private final LocationListener listener;

    /** Starts GPS updates (once a second); the location permission must be granted. */
    @SuppressLint("MissingPermission")
    public GpsUtils(Context context, LocationListener listener) {
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
    }

    /** Stops the updates. */
    public void closeLocation() {
        locationManager.removeUpdates(listener);
    }
}
