package com.google.android.gms.maps;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): the map's controls.
 */
public final class UiSettings {
    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
