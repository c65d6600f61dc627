package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): names the image of a marker.
 */
public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
