/*
 * Plain stand-in for the Maps API's LatLngBounds (Play services maps needs the Google Play
 * services app on the device, so it is not used).
 */
package com.google.android.gms.maps.model;

/**
 * A rectangle on the earth given by its south-west and north-east corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
