// Plain stand-in of the Google Maps OnMapReadyCallback for this build (the real Maps SDK runs
// inside Google Play services, absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
