/*
 * Deletes an event with an authenticated HTTP DELETE whose URL ends in the event id. submit
 * formats the URL, sets a 60-second single-retry policy and queues the request through
 * VolleyHelper. There is no request body, and the response body is ignored, so the listener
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

public class DeleteEventRequestApi extends JsonRequest<Void> {

    String token;
    Priority priority;

    public DeleteEventRequestApi(Context context, String url, String token,
                                 Priority priority, Response.Listener<Void> listener,
                                 Response.ErrorListener errorListener) {
        // DELETE with a null body; everything the server needs is in the path.
        super(Method.DELETE, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;

    }

    public static void submit(Context context, String eventId,
                              String token, Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {


        // eventId is inserted as-is without URL encoding, so it must already be path-safe; a null
        // id becomes the text null.
        String url = String.format("https://ticketing.melrazo.com/_ah/api/events/v2/delete/%s", eventId);
        DeleteEventRequestApi request = new DeleteEventRequestApi(context, url, token,
                priority, listener, errorListener);

        // One retry after a 60 s timeout, with the retry allowed 120 s because of backoff 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);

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

        // A successful status yields null; the reply content is never read.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
