package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Small working replacement of Volley's factory (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have).
 */
public class Volley {

    /** A started queue that sends to the stub server named by {@code pulse.server}. */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}
