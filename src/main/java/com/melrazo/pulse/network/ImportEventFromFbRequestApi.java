/*
 * Sends a Fb event URL to the import endpoint as an authenticated POST and reports only success or
 * failure. submit wraps the URL in a JSON body under "fb_event_url", builds the request with the
 * caller's token and priority, sets a timeout policy and hands it to VolleyHelper. Volley later
 * calls getHeaders, getPriority and parseNetworkResponse on the queued request. The response body
 * is never read, so the listener gets null on success.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ImportEventFromFbRequestApi extends JsonRequest<Void> {

    /**
     * Bearer token that getHeaders sends on every attempt, including the retry.
     */
    String token;
    /**
     * Queue priority returned by getPriority; Volley's queue dispatches higher priorities first.
     */
    Priority priority;

    public ImportEventFromFbRequestApi(String url, String token, Priority priority,
                                     String jsonRequest, Listener<Void> listener,
                                     ErrorListener errorListener) {
        // jsonRequest becomes the raw UTF-8 request body, sent with a JSON content type.
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context ctx, String token, String url, Priority priority, Listener<Void> listener, ErrorListener error) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fb_event_url", url);
            ImportEventFromFbRequestApi request = new ImportEventFromFbRequestApi("https://api.tixhub.example/api/import_fb_event_in_eh",
                    token, priority, jsonObject.toString(), listener,
                    error);
            // The first attempt has a 60-second timeout and one retry is allowed; with multiplier
            // 1 the retry's timeout grows to 120 seconds (60000 + 60000 × 1).
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
            request.setRetryPolicy(policy);
            VolleyHelper.addToRequestQueue(ctx, request);
        } catch (JSONException e) {
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces Volley's default headers with this single entry; for example, token "abc"
        // yields "Bearer abc".
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Success carries null, and cache metadata still comes from the response headers.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
