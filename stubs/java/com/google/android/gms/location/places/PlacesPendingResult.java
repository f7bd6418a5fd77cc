/*
 * Plain client stand-in for the Play services Places API's pending results (the real one needs
 * the Google Play services app and Google's Places server): the answer is worked out on a worker
 * thread, and callbacks are called on the main thread.
 */
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A Places call running on a worker thread.
 */
abstract class PlacesPendingResult<R extends Result> extends PendingResult<R> {

    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;

    /**
     * Works out the result; called on the worker thread.
     */
    protected abstract R load() throws Exception;

    /**
     * Returns a result without items, carrying this status.
     */
    protected abstract R failed(Status status);

    /**
     * Starts the call on a worker thread and returns this.
     */
    PlacesPendingResult<R> start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                R loaded;
                try {
                    loaded = load();
                } catch (Exception e) {
                    Log.i("Places stand-in", "Places call failed: " + e);
                    loaded = failed(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
                }
                ResultCallback<? super R> pending;
                synchronized (PlacesPendingResult.this) {
                    result = loaded;
                    pending = callback;
                }
                done.countDown();
                if (pending != null) {
                    deliver(pending, loaded);
                }
            }
        }, "Places").start();
        return this;
    }

    @Override
    public R await(long time, TimeUnit units) {
        try {
            if (!done.await(time, units)) {
                return failed(Status.RESULT_TIMEOUT);
            }
        } catch (InterruptedException e) {
            return failed(Status.RESULT_INTERRUPTED);
        }
        synchronized (this) {
            return result;
        }
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> resultCallback) {
        R ready;
        synchronized (this) {
            ready = result;
            if (ready == null) {
                callback = resultCallback;
            }
        }
        if (ready != null) {
            deliver(resultCallback, ready);
        }
    }

    private void deliver(final ResultCallback<? super R> resultCallback, final R value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(value);
            }
        });
    }
}
