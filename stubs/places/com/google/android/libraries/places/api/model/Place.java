// Small replacement of the Places SDK place for this build (the served Places 6.x lacks the API the
// app calls): a place of the data file, with only the fields asked for (the others are null).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Place {
    public enum Field { ID, NAME, ADDRESS, LAT_LNG, TYPES }

    /** The data file's types ("point_of_interest"…) by name; any other type is OTHER. */
    public enum Type { AIRPORT, POINT_OF_INTEREST, STREET_ADDRESS, TRAIN_STATION, OTHER }

    private final String id, name, address;
    private final LatLng latLng;
    private final List<Type> types;

    /** Made by PlacesClient.fetchPlace. */
    public Place(String id, String name, String address, LatLng latLng, List<Type> types) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }
    public List<Type> getTypes() { return types; }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + ", types=" + types + "}";
    }
}
