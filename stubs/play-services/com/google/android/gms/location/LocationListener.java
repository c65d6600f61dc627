package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services (host service, not rebuilt): told of each location fix.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
