/*
 * Turns ticketing for a whole event on or off through a bodiless, bearer-authenticated POST.
 * submit encodes the event id and the state as path segments and queues the request through
 * VolleyHelper with a 60-second single-retry policy. The reply body is ignored and the listener
 * receives null.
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

public class EnableTicketingApi extends JsonRequest<Void> {

    String token;
    Priority priority;

    public EnableTicketingApi(Context context, String url, String token,
                              Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    public static void submit(Context context, String eventId,
                              boolean isEnabled,
                              String token, Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {


        // The flag becomes the word on or off, e.g. event e1 with isEnabled false gives
        // .../enable_ticketing/e1/off.
        String url = String.format("https://ticketing.melrazo.com/_ah/api/events/v2/enable_ticketing/%s/%s", eventId,isEnabled?"on":"off");
        EnableTicketingApi request = new EnableTicketingApi(context, url, token,
                priority, listener, errorListener);

        // One retry after 60 s, allowed 120 s by backoff 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);

    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is the only header supplied from this map.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        // Success is reported with null because the response content is not parsed.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
