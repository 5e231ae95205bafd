// Plain stand-in of Google Play services' LocationServices for this build (the fused location and
// the settings check run inside Google Play services, absent here).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /**
     * The context is not used in this stub.
     */
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }
}
