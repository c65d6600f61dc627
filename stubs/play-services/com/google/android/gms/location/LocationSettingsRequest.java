package com.google.android.gms.location;

/**
 * Stand-in for Play services (host service, not rebuilt): the requests whose settings are checked.
 */
public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
