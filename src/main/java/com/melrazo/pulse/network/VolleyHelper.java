package com.melrazo.pulse.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. Every request class queues itself through
 * addToRequestQueue.
 */
public class VolleyHelper {

    private static final String TAG = "VolleyHelper";

    /**
     * Made on first use from the application context, so no Activity is retained by it.
     */
    private static RequestQueue requestQueue;

    /**
     * Adds the request to the app's queue, making the queue first if there is none yet.
     */
    public static synchronized void addToRequestQueue(Context context, Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        Log.i(TAG, "queued " + request.getUrl());
        requestQueue.add(request);
    }
}
