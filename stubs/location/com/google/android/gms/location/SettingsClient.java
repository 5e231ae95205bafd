// Plain stand-in of Google Play services' SettingsClient for this build (the settings check runs
// inside Google Play services, absent here): the location settings are taken as suited.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient() {}

    /**
     * This always succeeds here; Play services fails the task when the location settings fall
     * short.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
