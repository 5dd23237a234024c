// Stand-in for Google Play services' LocationSettingsRequest: every request here needs the GPS
// provider, which is what SettingsClient checks.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
