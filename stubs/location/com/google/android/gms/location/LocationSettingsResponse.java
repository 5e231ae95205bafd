// Plain stand-in of Google Play services' LocationSettingsResponse for this build (the settings
// check runs inside Google Play services, absent here).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
