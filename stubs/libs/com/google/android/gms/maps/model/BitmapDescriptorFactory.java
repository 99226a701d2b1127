// Stand-in for Google Maps (com.google.android.gms.maps), not served here: makes marker icons.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons from drawable resources.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
