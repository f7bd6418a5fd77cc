/*
 * Plain stand-in for Play services' PendingResult (not in the served play-services-basement). The
 * Play services APIs need the Google Play services app on the device, so only this client side
 * stands in for them.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * The result of an API call that is still being worked out.
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Blocks until the result is there or the time is up; a late result comes back as a failed
     * result with Status.RESULT_TIMEOUT.
     */
    public abstract R await(long time, TimeUnit units);

    /**
     * Has the callback called on the main thread with the result, once it is there.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
