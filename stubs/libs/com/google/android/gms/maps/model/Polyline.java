// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line a GoogleMap shows, with the points its options had when it was added.
 */
public final class Polyline {
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}
