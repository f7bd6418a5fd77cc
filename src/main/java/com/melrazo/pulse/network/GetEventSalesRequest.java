/*
 * Fetches the sales recorded for one event with an authenticated GET and delivers them as a list
 * of SalesObject. submit formats the event id into the fixed endpoint path, applies a 60-second
 * retry policy and queues the request through VolleyHelper. parseNetworkResponse reuses
 * SalesObject.parseSales on the "sales" array.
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
import com.melrazo.pulse.data.SalesObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEventSalesRequest extends JsonRequest<List<SalesObject>> {

    private Context context;
    private Priority priority;
    private String token;
    public GetEventSalesRequest(Context context, String url, String token, Priority priority,
                                Response.Listener<List<SalesObject>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.priority = priority;
        this.token = token;
    }

    public static void submit(Context context,String token,String eventId, Priority priority,
                              Response.Listener<List<SalesObject>> listener, Response.ErrorListener errorListener){
        // The id is inserted as given through %s. A null id becomes the text "null" in the path,
        // as in .../sales_for_event/null.
        String url = String.format("https://ticketing.example/_ah/api/organizer/v1/sales_for_event/%s", eventId);
        GetEventSalesRequest getEventSalesRequest = new GetEventSalesRequest(context, url ,token, priority, listener
        , errorListener);
        // Multiplier 1 makes a retry wait 120000 ms after the first 60000 ms attempt.
        getEventSalesRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        VolleyHelper.addToRequestQueue(context, getEventSalesRequest);
    }

    @Override
    protected Response<List<SalesObject>> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseString = new String(response.data, "UTF-8");
            JSONObject responseObject = new JSONObject(responseString);
            // Without a "sales" key the listener receives null, not an empty list. A "sales" value
            // that is not an array throws and becomes a ParseError.
            if(responseObject.has("sales")){
                List<SalesObject> salesObjectList = SalesObject.parseSales
                        (responseObject.getJSONArray("sales"));
                return Response.success(salesObjectList, HttpHeaderParser.parseCacheHeaders(response));
            }else return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    /**
     * Volley's queue orders waiting requests by this value.
     */
    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Replaces Volley's default headers with the single bearer Authorization header.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }
}
