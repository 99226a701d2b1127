// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the camera goes: a centre and a zoom level.
 */
public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
