/*
 * Records that the organizer signed the terms, using a bodiless authenticated POST. submit fixes
 * the endpoint URL, passes a null body and attaches the caller's bearer token and priority. It
 * then sets a long timeout policy and queues the request through VolleyHelper. Whatever the server
 * returns is discarded: a 2xx reply reaches the listener as null and other outcomes go to the
 * error listener.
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

public class MakeTermsSignedRequest extends JsonRequest<Void> {

    String token;
    Priority priority;

    public MakeTermsSignedRequest(String url, String token,
                                          String jsonRequest, Priority priority, Listener<Void> listener,
                                          ErrorListener errorListener) {
        // A null jsonRequest means no request body is written.
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(String token,
                              Priority priority,
                              Context context,
                              Listener<Void> listener,
                              ErrorListener errorListener) {
        String url = "https://portal.tixhub.example/_ah/api/organizer/v1/sign_terms";
        MakeTermsSignedRequest request = new MakeTermsSignedRequest(url, token, null, priority,
                listener, errorListener);
        // This is the same policy the other requests use: 60 seconds for the first attempt and one
        // retry at 120 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
        request.setRetryPolicy(policy);
        VolleyHelper.addToRequestQueue(context, request);
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This is the only header sent; a null token would produce "Bearer null".
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The body is ignored; success delivers null, with cache data parsed from the headers.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
