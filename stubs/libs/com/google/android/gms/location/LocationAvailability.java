// Stand-in for Google Play services (com.google.android.gms), a host program not available here: whether positions can be had.
package com.google.android.gms.location;

/**
 * Whether the location source (the GPS provider) is switched on.
 */
public final class LocationAvailability {
    private final boolean mAvailable;

    LocationAvailability(boolean available) {
        mAvailable = available;
    }

    public boolean isLocationAvailable() {
        return mAvailable;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + mAvailable + "]";
    }
}
