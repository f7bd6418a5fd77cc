/*
 * Posts an organizer comment on one review as an authenticated POST whose body is {"commentText":
 * text}. submit places the review id in the URL path, builds the request with token and priority,
 * sets the timeout policy and queues it through VolleyHelper. The reply body is ignored, so
 * success reaches the listener as null.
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

public class PostCommentRequest extends JsonRequest<Void> {

    String token;
    Priority priority;

    public PostCommentRequest(String url, String token, String jsonRequest, Priority priority,
                              Listener<Void> listener,
                              ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(String reviewId, String token, String text, Priority priority,
                              Context context,
                              Listener<Void> listener,
                              ErrorListener errorListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null text sends {}.
            jsonObject.put("commentText", text);
            // reviewId is appended as-is and must already be URL-safe; for example, "r1" yields
            // .../comment_on_review/r1.
            String url = "https://portal.tixhub.example/_ah/api/organizer/v1/comment_on_review/" + reviewId;
            PostCommentRequest request = new PostCommentRequest(url, token, jsonObject.toString(), priority,
                    listener, errorListener);
            // The first attempt times out after 60 seconds, and the single retry waits 120
            // seconds.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
            request.setRetryPolicy(policy);
            VolleyHelper.addToRequestQueue(context, request);
        } catch (JSONException e) {
        }
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The body is discarded; success delivers null, with header-derived cache data.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
