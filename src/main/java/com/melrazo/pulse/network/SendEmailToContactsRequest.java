/*
 * Sends an authenticated POST whose JSON body lists contact addresses together with an event id
 * and a subject, and reports only success or failure to the caller. The static submit builds the
 * body, wraps it in this request with a retry policy and hands it to the shared queue through
 * VolleyHelper. Volley then calls getHeaders, getBodyContentType and getPriority while
 * dispatching, and calls parseNetworkResponse once a response arrives. The token and priority
 * fields are set once in the constructor and only read by those overrides.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailToContactsRequest extends JsonRequest<Void> {

    String token;
    Priority priority;

    public SendEmailToContactsRequest(
            final String url, final String token, final String body,
            Priority priority,
            final Response.Listener<Void> successListener,
            final Response.ErrorListener errorListener) {
        super(Method.POST, url, body, successListener, errorListener);
        this.token = token;
        this.priority = priority;
    }


    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // The returned map replaces Volley's default empty header map; a null token still yields
        // the header value "Bearer null".
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The response body is never read: the success listener receives null, and the cache entry
        // is built from the response headers alone.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getBodyContentType() {
        // Overrides JsonRequest's default content type, which appends a UTF-8 charset, so the
        // header carries no charset even though JsonRequest still encodes the body as UTF-8.
        return "application/json";
    }

    public static void submit(String eventId, String token, ArrayList<String> contacts, String subject, Priority priority,
                              Context context, Response.Listener<Void> voidListener, Response.ErrorListener errorListener) {
        try{
            JSONObject params = new JSONObject();
            JSONArray contactsJsonArray = new JSONArray();
            // Contacts are added in list order; a null list throws NullPointerException here,
            // which the JSONException handler below does not catch.
            for(String s: contacts){
                contactsJsonArray.put(s);
            }
            params.put("contacts", contactsJsonArray);
            // org.json removes a key whose value is null, so a null eventId or subject leaves
            // that field out.
            params.put("eventId", eventId);
            params.put("subject", subject);
            SendEmailToContactsRequest request = new SendEmailToContactsRequest("https://ticketing.example/_ah/api/organizer/v1/send_email_to_my_contacts", token,
                    params.toString(), priority, voidListener,
                    errorListener);

            // 60000 ms first timeout, one retry and backoff multiplier 1, so the single retry may
            // wait 60000 + 60000 × 1 = 120000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(context, request);
        }catch (JSONException exception){

        }

    }
}
