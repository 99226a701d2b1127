// Stand-in for Google Maps (com.google.android.gms.maps), not served here: told when a map can be used.
package com.google.android.gms.maps;

/**
 * Receives the GoogleMap asked for with getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
