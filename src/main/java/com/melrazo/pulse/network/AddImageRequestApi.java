/*
 * Asks the server to process an image found at a given URL and returns the result as
 * EventImageData. submit puts the source URL into a JSON body and posts it to a fixed upload
 * endpoint with a bearer token. When the reply arrives, parseNetworkResponse decodes the bytes as
 * UTF-8 JSON and builds EventImageData from it on Volley's worker thread, so the listener receives
 * a ready object. Unreadable replies reach the error listener as a ParseError.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.EventImageData;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddImageRequestApi extends JsonRequest<EventImageData> {

    private String token;
    private Priority priority;

    public AddImageRequestApi(Context context, String url, String token,
                              Priority priority, String requestBody,
                              Response.Listener<EventImageData> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url,requestBody, listener, errorListener);

        this.token = token;
        this.priority = priority;
    }

    /**
     * Make a web request to get the image url output from a input image url
     * @param context
     * @param token
     * @param url
     * @param priority
     * @param listener
     * @param errorListener
     */
    public static void submit(Context context, String token, String url,
                              Priority priority, Response.Listener<EventImageData> listener,
                              Response.ErrorListener errorListener) {

        // The endpoint is fixed; the url argument is the image source and travels only inside the
        // body.
        String endpoint = "https://api.melrazo.com/api/add_image_upload/";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);

            AddImageRequestApi request = new AddImageRequestApi(context, endpoint, token,
                    priority, jsonObject.toString(), listener, errorListener);

            // 60 s timeout with one retry, which waits up to 120 s because backoff 1.0 adds the
            // current timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            VolleyHelper.addToRequestQueue(context, request);

        } catch (JSONException e) {
            // do nothing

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
    protected Response<EventImageData> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded as UTF-8 whatever charset the response headers declare.
            String jsonString = new String(response.data, "UTF-8");
            JSONObject jsonObject=new JSONObject(jsonString);
            return Response.success(new EventImageData(jsonObject), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException | JSONException e) {
            // Both decoding failures and malformed JSON end here; the error listener receives the
            // ParseError wrapping the cause.
            return Response.error(new ParseError(e));
        }

    }
}
