/*
 * Asks the server's Firebase refresh endpoint to run through an authenticated POST that carries no
 * body, and reports only success or failure. submit targets the fixed refresh URL, applies a
 * 60-second retry policy and queues the request through VolleyHelper.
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

public class ForceSyncFirebaseRequest extends JsonRequest<Void> {

    private String token;
    private Priority priority;
    private Context context;

    public ForceSyncFirebaseRequest(Context context,Priority priority, String url, String token, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // A POST with a null body passed to JsonRequest, so nothing is written to the request
        // body.
        super(Request.Method.POST, url, null, listener, errorListener);

        this.token = token;
        this.priority = priority;
        this.context = context;
    }

    public static void submit(Context context,String token, Priority priority, Response.Listener<Void> listener, Response.ErrorListener errorListener){
        ForceSyncFirebaseRequest forceSyncFirebaseRequest = new ForceSyncFirebaseRequest(context, priority,"https://ticketing.example/_ah/api/firebase/v1/refresh",
                token, listener,errorListener);
        // With multiplier 1, a retry waits twice as long as the first 60000 ms attempt.
        forceSyncFirebaseRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1));
        VolleyHelper.addToRequestQueue(context, forceSyncFirebaseRequest);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * The response body is ignored. Any successful response delivers null to the listener, and
     * only network or HTTP errors reach the error listener.
     */
    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
