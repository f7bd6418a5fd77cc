/*
 * Plain stand-in for Play services' Api (not in the served play-services-basement). The Play
 * services APIs need the Google Play services app on the device, so only this client side stands
 * in for them.
 */
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
