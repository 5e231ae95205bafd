// Plain stand-in of Google Play services' Granularity for this build (the fused location runs
// inside Google Play services, absent here).
package com.google.android.gms.location;

public final class Granularity {
    public static final int GRANULARITY_PERMISSION_LEVEL = 0;

    private Granularity() {}
}
