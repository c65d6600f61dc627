/*
 * Unlike Play services, the constructor skips the check that southwest is south of northeast, and
 * include and getCenter ignore boxes crossing the 180th meridian.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps (renderer, not rebuilt): the box that holds some points.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLngBounds && ((LatLngBounds) other).southwest.equals(southwest)
                && ((LatLngBounds) other).northeast.equals(northeast);
    }

    @Override
    public int hashCode() {
        return southwest.hashCode() * 31 + northeast.hashCode();
    }

    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        /**
         * Like the real builder, fails when no point was included.
         */
        public LatLngBounds build() {
            if (mSouth > mNorth) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
