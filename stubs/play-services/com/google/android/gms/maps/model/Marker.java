package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): a marker the map holds.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
    }
}
