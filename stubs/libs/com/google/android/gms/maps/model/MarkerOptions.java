// Stand-in for Google Maps (com.google.android.gms.maps), not served here: what a new marker looks like.
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker to add to a GoogleMap.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
