/*
 * Rejects one pre-booking, identified in the URL path by priKey, through a bodiless authenticated
 * POST. submit formats the URL, builds the request with token and priority, sets the timeout
 * policy and queues it through VolleyHelper. The response body is discarded, and success reaches
 * the listener as null.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.Map;

public class RejectPreBookingRequest extends JsonRequest<Void> {

    String token;
    Priority priority;

    public RejectPreBookingRequest(Context context, String url, String token, Priority priority, Listener<Void> listener, ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, String priKey, String token, Priority priority, Listener<Void> listener, ErrorListener errorListener) {
        // priKey is inserted as-is, so it must already be URL-safe; for example, "k9" gives
        // .../reject/k9.
        String url = String.format("https://portal.tixhub.example/_ah/api/prebooking/v1/reject/%s", priKey);
        RejectPreBookingRequest request = new RejectPreBookingRequest(context, url, token, priority, listener, errorListener);
        // The first attempt times out after 60 seconds, and one retry follows with a 120-second
        // timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
        request.setRetryPolicy(policy);
        VolleyHelper.addToRequestQueue(context, request);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is the only header sent.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * This overrides JsonRequest's parser even without an annotation; the reply body is not read.
     */
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
