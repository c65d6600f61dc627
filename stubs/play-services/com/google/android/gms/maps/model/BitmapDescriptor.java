package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): the image of a marker, never drawn.
 */
public final class BitmapDescriptor {
}
