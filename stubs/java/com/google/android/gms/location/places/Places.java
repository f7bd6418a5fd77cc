/*
 * Plain client stand-in for the Play services Places API. The real one needs the Google Play
 * services app on the device and Google's Places server; here GeoDataApi asks the stub server,
 * which answers from the place list in its seed data.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Entry points of the Places API.
 */
public final class Places {

    /** The API to add to a GoogleApiClient for GeoDataApi. */
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    /** Place autocomplete and look-up. */
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
