/*
 * Fetches a Firebase token with an authenticated GET and, as a side effect, stores the account id
 * from the same reply in Preferences. submit builds the request with a fixed URL, tags it with the
 * caller's tag, sets the timeout policy and queues it through VolleyHelper. parseNetworkResponse
 * runs on Volley's network thread, records "accountId" first and then returns "token" to the
 * listener.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.user.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFirebaseToken extends JsonRequest<String> {

	Priority priority;
	String token;
	Context context;

	public RequestFirebaseToken(Context context, String url, String token, Priority priority,
								Listener<String> listener,
									   ErrorListener errorListener) {
		super(Method.GET, url, null, listener, errorListener);
		this.priority = priority;
		this.token = token;
		this.context = context;
	}

	public static void submit(Context context, Priority priority, String token, Object tag,
							  Listener<String> listener, ErrorListener errorListener) {
		RequestFirebaseToken request = new RequestFirebaseToken(context,
			"https://portal.tixhub.example/_ah/api/firebase/v1/get_token", token, priority, listener,
				errorListener);
		// The tag lets the caller cancel this request later with the queue's cancelAll(tag).
		request.setTag(tag);
		// The first attempt times out after 60 seconds, and one retry follows with a 120-second
		// timeout.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
		request.setRetryPolicy(policy);
		VolleyHelper.addToRequestQueue(context, request);
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	/**
	 * The bearer token is the only header sent.
	 */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.singletonMap("Authorization", "Bearer " + token);
	}

	/**
	 * Both "accountId" and "token" are required, and getString throws when either is missing, so
	 * {"token":"t"} fails as a ParseError. Because the account id is saved before "token" is read,
	 * a reply with an accountId but no token still updates Preferences yet reports an error.
	 */
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			JSONObject jsonObject = new JSONObject(jsonString);
			final String accountId = jsonObject.getString("accountId");
			Preferences.getInstance(context).recordUserAccountId(accountId);
			return Response.success(jsonObject.getString("token"),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
