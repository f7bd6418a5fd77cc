/*
 * Stores one organizer data value by placing it, URL-encoded, in the request path and POSTing with
 * no body. submit encodes the value, joins the organizer id and the encoded text into the path,
 * and queues this request with a bearer token and a 60 s, one-retry policy through VolleyHelper.
 * parseNetworkResponse accepts only HTTP 204 as success.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public class UpdateOrganizerDataRequest extends JsonRequest<Void> {

    //_ah/api/attendees/v1/save_organizer_data/{organizerId}/{data}
    private String token;
    private Priority priority;

    public UpdateOrganizerDataRequest(Context mContext, String token, final String url,
                                      Priority priority,
                                      final Response.Listener<Void> successListener,
                                      final Response.ErrorListener errorListener) {
        super(Method.POST, url, null, successListener, errorListener);
        this.token = token;
        this.priority = priority;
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
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // A 200, or any status other than 204 that reaches here, goes to the error listener as a
        // bare VolleyError that carries no response.
        return response.statusCode == 204 ?
                Response.success(
                        null,
                        HttpHeaderParser.parseCacheHeaders(response)) :
                Response.error(new VolleyError());
    }

    public static void submit(Context context, String token, String organizerId, String updatedValue,
                              Priority priority,
                              Response.Listener<Void> successListener,
                              Response.ErrorListener errorListener){

        try{
            // A null value makes URLEncoder throw NullPointerException, which the
            // UnsupportedEncodingException handler below does not catch.
            String encodedStr = URLEncoder.encode(updatedValue,"utf-8");
            // An empty value would leave the final path segment empty, so it is sent as a single
            // encoded space instead.
            if (encodedStr.length()==0)encodedStr ="%20";
            // URLEncoder uses form encoding, which turns spaces into '+', and a '+' in a path is
            // read literally. A literal '+' in the input was already encoded as %2B, so only
            // spaces change: "blue sky & a+b" encodes to "blue+sky+%26+a%2Bb" and becomes
            // "blue%20sky%20%26%20a%2Bb".
            encodedStr=encodedStr.replace("+", "%20");
            // organizerId is inserted as given, without encoding.
            String finalStr = "https://ticketing.example/_ah/api/attendees/v1/save_organizer_data/"+organizerId+"/"+encodedStr;
            UpdateOrganizerDataRequest request = new UpdateOrganizerDataRequest(context,token,finalStr,priority,
                    successListener,errorListener);
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));
            VolleyHelper.addToRequestQueue(context,request);
        }catch (UnsupportedEncodingException exception){

        }

    }
}
