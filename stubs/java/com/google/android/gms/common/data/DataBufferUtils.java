/*
 * Plain stand-in for Play services' DataBufferUtils (not in the served play-services-basement).
 * The Play services APIs need the Google Play services app on the device, so only this client side
 * stands in for them.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

/**
 * Helpers for DataBuffers.
 */
public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /**
     * Copies the buffer's items into a list that outlives it, then releases the buffer.
     */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> items = new ArrayList<T>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            items.add(buffer.get(i));
        }
        buffer.release();
        return items;
    }
}
