/*
 * Updates the signed-in organizer's name and mobile with a PUT and returns the server's view of
 * those two values. submit builds a two-key JSON body and queues this request through VolleyHelper
 * with a bearer token and a 60 s, one-retry policy. When the response arrives,
 * parseNetworkResponse decodes it as UTF-8 JSON and copies only name and mobile into a map, which
 * is handed to the success listener.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProfile extends JsonRequest<HashMap<String,String>> {

    String token;
    Priority priority;
    Context mContext;

    public UpdateUserProfile(Context context, final String url, final String token,
                             final String body,
                             Priority priority,
                             final Response.Listener<HashMap<String,String>> successListener,
                             final Response.ErrorListener errorListener) {
        super(Request.Method.PUT, url, body, successListener, errorListener);
        this.mContext = context;
        this.priority = priority;
        this.token = token;
    }


    public static void submit(Context mContext, String userName, String userMobile, String token,
                              Priority priority,
                              Response.Listener<HashMap<String,String>> voidListener,
                              Response.ErrorListener errorListener) {

        // The catch below covers any Exception raised while building or queuing; in that case no
        // request is sent and neither listener is called.
        try {


            JSONObject jsonBody = new JSONObject();
            // A null name or mobile drops that key from the body, because org.json removes
            // null-valued keys.
            jsonBody.put("name", userName);
            jsonBody.put("mobile", userMobile);

            UpdateUserProfile req = new UpdateUserProfile(mContext, "https://ticketing.example/_ah/api/organizer/v1/update_organizer_profile2", token, jsonBody.toString(),
                    priority,
                    voidListener, errorListener);
            req.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(mContext, req);

        }catch (Exception e){

        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<HashMap<String,String>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // An empty or non-JSON body throws JSONException here and reaches the error listener
            // as a ParseError.
            JSONObject jsonObject = new JSONObject(jsonString);
            HashMap<String, String> data = new HashMap<>();
            // Keys are copied only when present, so the map may hold one, both or neither.
            // optString turns non-string values into text, so a numeric mobile of 5551234 becomes
            // "5551234".
            if (jsonObject.has("name")) {
                data.put("name", jsonObject.optString("name"));
            }
            if (jsonObject.has("mobile")) {
                data.put("mobile", jsonObject.optString("mobile"));
            }
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
