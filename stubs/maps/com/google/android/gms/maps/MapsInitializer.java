// Plain stand-in of the Google Maps MapsInitializer for this build (the real Maps SDK runs inside
// Google Play services, absent here): it answers on the main thread with the renderer asked for.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {}

    /** A null preferred renderer means the default one, LATEST. */
    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        // The Maps SDK may fall back to LEGACY; here the preferred renderer is always answered.
        Renderer renderer = preferredRenderer == null ? Renderer.LATEST : preferredRenderer;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        return ConnectionResult.SUCCESS;
    }
}
