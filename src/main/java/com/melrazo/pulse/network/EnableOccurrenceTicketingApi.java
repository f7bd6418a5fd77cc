/*
 * Switches ticketing on or off for one occurrence of an event through a bodiless,
 * bearer-authenticated POST. submit puts the event id, occurrence id and new state into the URL
 * path and queues the request through VolleyHelper with a 60-second single-retry policy. The
 * response is not parsed, and success delivers null.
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

public class EnableOccurrenceTicketingApi extends JsonRequest<Void> {

    String token;
    Priority priority;

    public EnableOccurrenceTicketingApi(Context context, String url, String token,
                             Priority priority, Response.Listener<Void> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    public static void submit(Context context, String eventId, long currentSelectedOcurrenceId,
                              boolean isEnabled,
                              String token, Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {


        // Example: event e1, occurrence 42 and isEnabled true give
        // .../toggle_ticketing_status_for_occurrence/e1/42/true. The boolean is written as true or
        // false, not as the on/off used by EnableTicketingApi.
        String url = String.format("https://ticketing.melrazo.com/_ah/api/events/v4/toggle_ticketing_status_for_occurrence/%s/%s/%s", eventId,currentSelectedOcurrenceId,isEnabled);
        EnableOccurrenceTicketingApi request = new EnableOccurrenceTicketingApi(context, url, token,
                priority, listener, errorListener);

        // 60 s first timeout and one retry of up to 120 s under backoff 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        // Volley's queue dispatches higher-priority requests first and keeps submission order
        // among equals.
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        // The body is ignored; success carries null.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
