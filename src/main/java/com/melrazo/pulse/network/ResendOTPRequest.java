/*
 * Asks the server to resend the one-time password using a bodiless authenticated POST to a fixed
 * endpoint. submit builds the request with the caller's token and priority, sets the timeout
 * policy and queues it through VolleyHelper. The reply body is ignored: success reaches the
 * listener as null, and failures go to the error listener.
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

public class ResendOTPRequest extends JsonRequest<Void> {

    String token;
    Priority priority;

    public ResendOTPRequest(Context context, String url, String token, String jsonRequest, Priority priority,
                            Listener<Void> listener,
                            ErrorListener errorListener) {
        // null is passed to the base class as the body, so no request body is written.
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, String token, Priority priority,
                              Listener<Void> listener,
                              ErrorListener errorListener) {
        try {
            String url = "https://portal.tixhub.example/_ah/api/organizer/v1/resend_otp";
            ResendOTPRequest request = new ResendOTPRequest(context, url, token, null, priority, listener, errorListener);
            // The first attempt times out after 60 seconds, and one retry follows with a
            // 120-second timeout.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
            request.setRetryPolicy(policy);
            VolleyHelper.addToRequestQueue(context, request);
        } catch (Exception e) {

        }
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

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The body is discarded; success delivers null, with header-derived cache data.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
