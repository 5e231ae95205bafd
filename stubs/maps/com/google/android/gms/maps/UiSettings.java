// Plain stand-in of the Google Maps UiSettings for this build (the real Maps SDK runs inside Google
// Play services, absent here): the map's controls and gestures, all on at first. The map view
// follows the scroll gesture setting when it is dragged.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true, mapToolbar = true;
    private boolean scrollGestures = true, zoomGestures = true, rotateGestures = true, tiltGestures = true;

    UiSettings() {}

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    /**
     * Zoom, rotate and tilt settings are only stored, because this stub's map has no such gestures
     * to turn off.
     */
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
}
