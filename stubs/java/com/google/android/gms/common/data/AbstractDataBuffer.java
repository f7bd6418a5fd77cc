/*
 * Plain stand-in for Play services' AbstractDataBuffer (not in the served play-services-basement).
 * The Play services APIs need the Google Play services app on the device, so only this client side
 * stands in for them. Here a buffer holds plain objects.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A DataBuffer over a list; releasing it empties it.
 */
public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {

    private final List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<T>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public void release() {
        items.clear();
    }
}
