package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): marker images from resources.
 */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
