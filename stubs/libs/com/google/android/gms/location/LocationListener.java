// Stand-in for Google Play services (com.google.android.gms), a host program not available here: receives location updates.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told of each new position requested with FusedLocationApi.requestLocationUpdates.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
