/*
 * Confirms a one-time password by POSTing it as a path segment with a bearer token. On a
 * successful response it promotes the locally stored unverified mobile number to the verified one.
 * submit builds the URL and queues this request through VolleyHelper with a 60 s, one-retry
 * policy. The Preferences update happens inside parseNetworkResponse, so it is finished before the
 * success listener runs.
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
import com.melrazo.pulse.user.Preferences;

import java.util.Collections;
import java.util.Map;

public class VerifyOTPRequest extends JsonRequest<Void> {

    String token;
    Priority priority;
    Context mContext;

    public VerifyOTPRequest(Context context, final String url, final String token,
                            final String body,
                            Priority priority,
                            final Response.Listener<Void> successListener,
                            final Response.ErrorListener errorListener) {
        // The body argument is not passed on; null is sent instead, so the request has no content.
        super(Request.Method.POST, url, null, successListener, errorListener);
        this.mContext = context;
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context mContext, String otpKey, String token,
                              Priority priority,
                              Response.Listener<Void> voidListener,
                              Response.ErrorListener errorListener) {

        try {


            // otpKey is inserted into the path without URL encoding.
            String url = String.format("https://ticketing.example/_ah/api/organizer/v1/verify_otp/%s", otpKey);

            VerifyOTPRequest req = new VerifyOTPRequest(mContext, url, token, null,
                    priority, voidListener, errorListener);
            req.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(mContext, req);

        }catch (Exception e){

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
        // Order matters: the unverified number is read and saved as the mobile before the next
        // line clears it, and in the reverse order null would be recorded. This runs on Volley's
        // worker thread, and only for responses that Volley has not already turned into errors.
        Preferences.getInstance(mContext).recordUserMobile(Preferences.getInstance(mContext).getUserUnverifiedMobile());
        Preferences.getInstance(mContext).recordUserUnverifiedMobile(null);
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
