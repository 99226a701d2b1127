// Stand-in for Google Play services (com.google.android.gms), a host program not available here: why a connection failed.
package com.google.android.gms.common;

/**
 * The outcome of GoogleApiClient.connect() when it fails.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
