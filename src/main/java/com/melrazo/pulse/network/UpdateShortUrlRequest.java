/*
 * Changes an event's short URL through a PUT whose parameters all travel in the path, with no
 * request body. submit formats the path, builds this request and queues it with a 60 s, one-retry
 * policy through VolleyHelper. The overrides add the bearer header and priority, and report a null
 * success for any response Volley delivers, without reading it.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class UpdateShortUrlRequest extends JsonRequest<Void> {

    private String token;
    private Priority priority;

    public UpdateShortUrlRequest(Context context, final String url, final String token,
                                 Priority priority,
                                 final Response.Listener<Void> successListener,
                                 final Response.ErrorListener errorListener){
        // With a null body, Volley sends the PUT with no content.
        super(Method.PUT, url, null, successListener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, String eventId, String shortUrl, String newSegment,
                              String scope,
                              String token, Priority priority,
                              Response.Listener<Void> successListener,
                              Response.ErrorListener errorListener) {
        try {
            // The segments are eventId, the literal "undefined", shortUrl, newSegment and
            // scope. Only shortUrl is encoded, in form style, so its spaces arrive as
            // '+'. A null newSegment or scope is written as "null".
            String url = String.format("https://ticketing.example/_ah/api/events/v4/update_short_url2/%s/%s/%s/%s/%s",
                    eventId, "undefined",URLEncoder.encode(shortUrl, "UTF-8"),newSegment,scope);
            UpdateShortUrlRequest request = new UpdateShortUrlRequest(context,
                    url, token, priority, successListener, errorListener);
            // First attempt up to 60000 ms; the one retry allowed gets 120000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(context, request);
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }


    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(
                null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
