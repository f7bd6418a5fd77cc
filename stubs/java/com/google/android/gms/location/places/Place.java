/*
 * Plain client stand-in for the Play services Places API's Place (the real one needs the Google
 * Play services app and Google's Places server); filled from the stub server's place details.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place: its name, address and position.
 */
public class Place {

    /** Place type of businesses and venues. */
    public static final int TYPE_ESTABLISHMENT = 34;

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /**
     * Returns the place's name.
     */
    public CharSequence getName() {
        return name;
    }

    /**
     * Returns the place's address.
     */
    public CharSequence getAddress() {
        return address;
    }

    /**
     * Returns the place's position.
     */
    public LatLng getLatLng() {
        return latLng;
    }
}
