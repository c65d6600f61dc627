/*
 * Four corner points and their bounds, parcelled as six LatLng pairs in the same order
 * createFromParcel reads them back.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): the four corners of what the camera
 * sees and their bounds, Parcelable for real.
 */
public final class VisibleRegion implements Parcelable {
    public static final Parcelable.Creator<VisibleRegion> CREATOR = new Parcelable.Creator<VisibleRegion>() {
        @Override
        public VisibleRegion createFromParcel(Parcel source) {
            LatLng nearLeft = LatLng.CREATOR.createFromParcel(source);
            LatLng nearRight = LatLng.CREATOR.createFromParcel(source);
            LatLng farLeft = LatLng.CREATOR.createFromParcel(source);
            LatLng farRight = LatLng.CREATOR.createFromParcel(source);
            LatLng southwest = LatLng.CREATOR.createFromParcel(source);
            LatLng northeast = LatLng.CREATOR.createFromParcel(source);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                    new LatLngBounds(southwest, northeast));
        }

        @Override
        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        nearLeft.writeToParcel(dest, flags);
        nearRight.writeToParcel(dest, flags);
        farLeft.writeToParcel(dest, flags);
        farRight.writeToParcel(dest, flags);
        latLngBounds.southwest.writeToParcel(dest, flags);
        latLngBounds.northeast.writeToParcel(dest, flags);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VisibleRegion)) {
            return false;
        }
        VisibleRegion region = (VisibleRegion) other;
        return nearLeft.equals(region.nearLeft) && nearRight.equals(region.nearRight)
                && farLeft.equals(region.farLeft) && farRight.equals(region.farRight)
                && latLngBounds.equals(region.latLngBounds);
    }

    @Override
    public int hashCode() {
        // Hashes only nearLeft and farRight, while Play services hashes all five fields; equal
        // regions still get equal hashes.
        return nearLeft.hashCode() * 31 + farRight.hashCode();
    }
}
