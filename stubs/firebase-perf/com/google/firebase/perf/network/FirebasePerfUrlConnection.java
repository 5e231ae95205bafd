// Plain stand-in of Firebase Performance's URL connection wrapper for this build (not served
// here): nothing is measured, the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
