/*
 * Parcels as two doubles; unlike Play services, the constructor keeps latitude and longitude as
 * given, without clamping latitude to -90..90 or wrapping longitude.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): a point in degrees, Parcelable for real.
 */
public final class LatLng implements Parcelable {
    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLng && ((LatLng) other).latitude == latitude
                && ((LatLng) other).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
