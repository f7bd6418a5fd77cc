/*
 * Plain stand-in for Play services' DataBuffer (not in the served play-services-basement). The
 * Play services APIs need the Google Play services app on the device, so only this client side
 * stands in for them.
 */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

/**
 * A list of results that must be released after use.
 */
public interface DataBuffer<T> extends Releasable {

    /**
     * Returns the number of items.
     */
    int getCount();

    /**
     * Returns the item at a position.
     */
    T get(int position);
}
