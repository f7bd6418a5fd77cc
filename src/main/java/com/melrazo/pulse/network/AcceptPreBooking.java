/*
 * Approves a pre-booking with an authenticated POST that has no body; the booking id and allotted
 * time travel in the URL. submit builds the URL, wraps it in this request, sets a 60-second
 * single-retry policy and hands it to VolleyHelper's queue. Volley then calls getHeaders and
 * getPriority when dispatching, and parseNetworkResponse on success, which ignores the body and
 * reports a null result.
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

public class AcceptPreBooking extends JsonRequest<Void> {
    String token;
    Priority priority;

    public AcceptPreBooking(Context context, String url, String token,
                            Priority priority, Response.Listener<Void> listener,
                            Response.ErrorListener errorListener) {
        // A null body means the POST sends no content.
        super(Method.POST, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    public static void submit(Context context,String bookingId,long allottedTime,String token,
                              Priority priority,Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {


        // allottedTime is formatted as a plain decimal long, e.g. 5400000 gives
        // .../approve/<bookingId>/5400000.
        String url = String.format("https://ticketing.melrazo.com/_ah/api/" +
                "prebooking/v1/approve/%s/%s", bookingId,allottedTime);
        AcceptPreBooking request = new AcceptPreBooking(context, url, token,
                priority, listener, errorListener);

        // 60 s first timeout and one retry. With backoff 1.0, Volley grows the timeout by its own
        // length, so the retry waits up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);


    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the Authorization header is supplied here; the JSON content type comes from
        // JsonRequest's body content type.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        // The reply body is not read; a successful status becomes success with a null value.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
