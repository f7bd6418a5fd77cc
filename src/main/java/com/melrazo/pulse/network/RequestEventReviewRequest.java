/*
 * Asks the server to request feedback for one event, using a bodiless authenticated POST with the
 * event id appended to the URL. submit builds the request with token and priority, sets the
 * timeout policy and queues it through VolleyHelper. The response body is dropped, and success
 * reaches the listener as null.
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

public class RequestEventReviewRequest extends JsonRequest<Void> {

    private String token;
    private Priority priority;


    public RequestEventReviewRequest(String url, String token,Priority priority,Listener<Void> listener, ErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
        this.token =token;
        this.priority = priority;
    }

    public static void submit(Context context , String token,Priority priority,String eid,Listener<Void> listener, ErrorListener errorListener){
        // eid is appended without encoding, so "e7" gives .../request_feedback/e7.
        String url = "https://portal.tixhub.example/_ah/api/events/v2/request_feedback/"+eid;
        RequestEventReviewRequest request = new RequestEventReviewRequest(url,token,priority,listener,errorListener);
        // The first attempt times out after 60 seconds, and one retry follows with a 120-second
        // timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
        request.setRetryPolicy(policy);
        VolleyHelper.addToRequestQueue(context, request);
    }

    /**
     * This overrides JsonRequest's parser even without an annotation; the body is discarded.
     */
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The bearer token is the only header sent.
		return Collections.singletonMap("Authorization", "Bearer " + token);
	}

    @Override
    public Priority getPriority() {
        return priority;
    }
}
