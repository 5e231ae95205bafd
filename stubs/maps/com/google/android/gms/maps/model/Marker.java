// Plain stand-in of the Google Maps Marker for this build (the real Maps SDK runs inside Google
// Play services, absent here): a marker's state, kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private Object tag;
    private BitmapDescriptor icon;
    private float anchorU, anchorV, rotation, alpha = 1f;
    private boolean visible = true, infoWindowShown;

    /** Made by GoogleMap.addMarker, which gives the list the marker is kept in. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.owner = owner;
        position = options.position;
        title = options.title;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    /** Only a marker with a title has an info window. */
    public void showInfoWindow() { infoWindowShown = title != null && visible; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
}
