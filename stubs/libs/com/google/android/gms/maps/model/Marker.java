// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a marker on the map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * A marker a GoogleMap shows until it is removed or the map is cleared.
 */
public final class Marker {
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final Consumer<Marker> mRemover;

    /** Made by GoogleMap.addMarker; remover takes the marker off that map. */
    public Marker(MarkerOptions options, Consumer<Marker> remover) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mRemover = remover;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mRemover.accept(this);
    }
}
