// Plain stand-in of the Google Maps BitmapDescriptor for this build (the real Maps SDK runs inside
// Google Play services, absent here): the image a marker would be drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
