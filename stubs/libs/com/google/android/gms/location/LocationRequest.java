// Stand-in for Google Play services (com.google.android.gms), a host program not available here: how often positions are wanted.
package com.google.android.gms.location;

/**
 * How often and after how much movement location updates are wanted. Times in ms, distance in m.
 * The priority is kept; the updates always come from the GPS provider here.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private long mInterval = 60 * 60 * 1000L;
    private long mFastestInterval = -1;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private float mSmallestDisplacement = 0f;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    /** The shortest time between two updates; the interval if none was set. */
    public long getFastestInterval() {
        return mFastestInterval < 0 ? mInterval : mFastestInterval;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
