// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a marker icon.
package com.google.android.gms.maps.model;

/**
 * A marker icon, given as a drawable resource.
 */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
