// Plain stand-in of the Google Maps OnMapsSdkInitializedCallback for this build (the real Maps SDK
// runs inside Google Play services, absent here).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
