// Stand-in for Google Play services (com.google.android.gms), a host program not available here: entry to the location API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The location API to add to a GoogleApiClient, and the fused location API used through it.
 */
public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
