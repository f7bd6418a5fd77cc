package com.melrazo.pulse.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new id on each call, so every notification's PendingIntent gets its own request
 * code and none replaces another.
 */
public class NotificationId {
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Returns 1, 2, 3 ... in call order, across threads.
     */
    public static int getID() {
        return counter.incrementAndGet();
    }
}
