/*
 * Turns a payment link on or off with a bodiless, bearer-authenticated POST whose URL ends in the
 * link id and the new state. submit formats the URL, applies a 60-second single-retry policy and
 * queues the request through VolleyHelper. The reply body is ignored and the listener receives
 * null.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.Map;

public class ChangePaymentLinkStatusRequest extends JsonRequest<Void> {
    String token;
    Priority priority;

    public ChangePaymentLinkStatusRequest(Context context, String url, String token,
                              Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    public static void submit(Context context, String id, boolean isOn,
                              String token, Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {


        // String.format renders the boolean as "true" or "false", e.g. id abc with isOn false
        // gives .../change_payment_link_status/abc/false.
        String url = String.format("https://ticketing.melrazo.com/_ah/api/paymentlink/v1/change_payment_link_status/%s/%s", id,isOn);
        ChangePaymentLinkStatusRequest request = new ChangePaymentLinkStatusRequest(context, url, token,
                priority, listener, errorListener);

        // One retry after a 60 s timeout; backoff 1.0 lets the retry wait up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the Authorization header is sent from this map.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The response body is not examined; any successful status yields null.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));

    }
}
