// Stand-in for Google Maps (com.google.android.gms.maps), not served here: the map's controls.
package com.google.android.gms.maps;

/**
 * Switches of the map's own controls; the placeholder map keeps them but draws no controls.
 */
public final class UiSettings {
    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
