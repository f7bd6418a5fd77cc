/*
 * Posts a JSON body holding a Facebook account id, an organizer account name and an access token
 * to an organizer endpoint, authenticated by a bearer token. submit assembles the JSON, builds the
 * request with it as the body and queues it through VolleyHelper with a 60-second single-retry
 * policy. The response body is discarded, and success reaches the listener with null.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddFbDiyOrganizerInEHRequest extends JsonRequest<Void> {
    String token;
    Priority priority;
    public AddFbDiyOrganizerInEHRequest(String url, String token,
                                 Priority priority, String requestBody,
                                 Response.Listener<Void> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, url,requestBody, listener, errorListener);

        this.token = token;
        this.priority = priority;

    }
    public static void submit(Context context, String token, String organizerAccountName,
                              Priority priority, String facebookAccountId,
                              String accessToken, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {

        String url = "https://api.melrazo.com/api/add_fb_diy_organizer_in_eh";
        // Android's JSONObject.put removes a key whose value is null instead of writing JSON null,
        // so any null argument leaves that field out of the body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fb_id", facebookAccountId);
            jsonObject.put("organizer_account_name", organizerAccountName);
            jsonObject.put("access_token",accessToken);


            AddFbDiyOrganizerInEHRequest request = new AddFbDiyOrganizerInEHRequest(url,
                    token, priority, jsonObject.toString(), listener, errorListener);

            // One retry after a 60 s timeout; the retry's timeout doubles to 120 s under backoff
            // 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            VolleyHelper.addToRequestQueue(context, request);


        } catch (JSONException e) {
            // do nothing

        }


    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is the only header returned.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        // The server's reply is ignored; success carries null to the listener.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
