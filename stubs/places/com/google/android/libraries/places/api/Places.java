// Small replacement of the Places SDK entry point for this build (the served Places 6.x lacks the
// API the app calls, and Google's server can't be reached): clients answer from the place data
// file /places.json on the class path.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {}

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient();
    }
}
