// Plain stand-in of the Google Maps Polyline for this build (the real Maps SDK runs inside Google
// Play services, absent here): a line's state, kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    private int color;
    private float width;

    /** Made by GoogleMap.addPolyline, which gives the list the line is kept in. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    /** A copy, as the points are handed over and back by value. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
}
