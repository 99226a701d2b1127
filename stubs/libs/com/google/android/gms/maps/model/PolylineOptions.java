// Stand-in for Google Maps (com.google.android.gms.maps), not served here: what a new line looks like.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, width (px) and colour of a line to add to a GoogleMap.
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10f;
    private int mColor = Color.BLACK;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public float getWidth() {
        return mWidth;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public int getColor() {
        return mColor;
    }
}
