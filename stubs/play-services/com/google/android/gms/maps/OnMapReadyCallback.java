package com.google.android.gms.maps;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): told once the map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
