/*
 * Sends a bodiless, bearer-authenticated POST to a URL the caller supplies, so any action whose
 * parameters are already in that URL can use it. submit builds the request, sets a 60-second
 * single-retry policy and queues it through VolleyHelper. The reply body is never read, and
 * success reaches the listener with null.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Make a POST Request to the given url to do any action on the event
 */

public class EventActionRequest extends JsonRequest<Void> {
    String token;
    Priority priority;

    public EventActionRequest(String url, String token, Priority priority,
                              Response.Listener<Void> listener, Response.ErrorListener
                                          errorListener) {
        super(Request.Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    /**
     * Unlike the other request classes here, the URL comes first and the Context fourth in the
     * argument list.
     */
    public static void submit(String url, String token, Priority priority,
                              Context context, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {

        EventActionRequest northStackEventRequest = new EventActionRequest(url,
                token, priority, listener, errorListener);

        // 60 s first timeout and one retry, which may wait 120 s under backoff 1.0.
        northStackEventRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, northStackEventRequest);
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the Authorization header is returned; the content type comes from JsonRequest.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        // Volley dispatches higher-priority requests first and keeps submission order among
        // equals.
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Whatever the server returns, a successful status gives the listener null.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));

    }

}
