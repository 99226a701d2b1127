// Stand-in for Google Play services (com.google.android.gms), a host program not available here: names an API a client asks for.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient is built with, such as LocationServices.API.
 */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
