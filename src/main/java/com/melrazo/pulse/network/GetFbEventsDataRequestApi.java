/*
 * Fetches the events data for one organizer id from a separate API host and wraps the whole JSON
 * response in a FbDiyOrganizerObject. Unlike the other requests here it keeps no Context. submit
 * uses the context only to reach VolleyHelper's queue, after building the URL and a 60-second
 * retry policy.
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
import com.melrazo.pulse.data.FbDiyOrganizerObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFbEventsDataRequestApi extends JsonRequest<FbDiyOrganizerObject> {
    /**
     * Package-private fields that getHeaders and getPriority read back.
     */
    String token;
    Priority priority;
    public GetFbEventsDataRequestApi(String url, String token,Priority priority, Response.Listener<FbDiyOrganizerObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, String token,String org_id, Priority priority, Response.Listener<FbDiyOrganizerObject> listener, Response.ErrorListener errorListener){
        // The id goes into the path as given through %s, and the query string always carries
        // cmode=override. For id 7 the URL ends in /7?cmode=override.
        String url = String.format("https://api.example/api/get_events_by_fb_diy_organizer/%s?cmode=override", org_id);
        GetFbEventsDataRequestApi getEventsRequest = new GetFbEventsDataRequestApi(url, token,priority, listener,errorListener);
        getEventsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        VolleyHelper.addToRequestQueue(context, getEventsRequest);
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
    protected Response<FbDiyOrganizerObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonData = new String(response.data, "UTF-8");
            JSONObject jsonResponse = new JSONObject(jsonData);
            // The whole top-level object is handed over without any key being checked, so the
            // constructor alone decides how to read it.
            FbDiyOrganizerObject organizerObject = new FbDiyOrganizerObject(jsonResponse);
            return Response.success(organizerObject,HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            // Only a UTF-8 decoding failure or a JSONException raised inside the try reaches this
            // branch.
            return Response.error(new ParseError(e));
        }
    }
}
