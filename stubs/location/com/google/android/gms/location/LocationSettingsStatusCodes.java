// Plain stand-in of Google Play services' LocationSettingsStatusCodes for this build (the settings
// check runs inside Google Play services, absent here).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {}
}
