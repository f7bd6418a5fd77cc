/*
 * Deletes a coupon code with an authenticated DELETE, choosing between the organizer and regular
 * coupon endpoints. submit URL-encodes the code, picks the path by isOrganizer, builds the request
 * with token and priority, then sets the timeout policy and queues it through VolleyHelper. The
 * response body is ignored, so success arrives at the listener as null.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class RemoveCouponApi extends JsonRequest<Void> {

	String token;
	Priority priority;
	
	public RemoveCouponApi(Context context, String url, String token, Priority priority, Listener<Void> listener, ErrorListener errorListener) {
		// The DELETE carries no body.
		super(Method.DELETE, url, null,
				listener, errorListener);
		this.token = token;
		this.priority = priority;
	}

	public static void submit(Context context, String code, boolean isOrganizer, String token, Priority priority, Listener<Void> listener, ErrorListener errorListener) {
		try {
			String url;
			// Encoding keeps codes with spaces or slashes inside one path segment. URLEncoder uses
			// form encoding, so "SAVE 10" becomes "SAVE+10", not "SAVE%2010".
			code = URLEncoder.encode(code, "utf-8");
			// true selects remove_organizer_coupon and false selects remove_coupon, with the same
			// encoded code in both.
			if (isOrganizer) {
				url = String.format("https://portal.tixhub.example/_ah/api/couponcodes/v1/remove_organizer_coupon/%s", code);
			} else {
				url = String.format("https://portal.tixhub.example/_ah/api/couponcodes/v1/remove_coupon/%s", code);
			}
			RemoveCouponApi request = new RemoveCouponApi(context, url, token, priority, listener, errorListener);
			DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
			request.setRetryPolicy(policy);
			VolleyHelper.addToRequestQueue(context, request);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			e.printStackTrace();
		}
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
	
	/**
	 * This overrides JsonRequest's parser even without an annotation; success delivers null.
	 */
	protected Response<Void> parseNetworkResponse(NetworkResponse response) {
		return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
	}
}
