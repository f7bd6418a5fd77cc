/*
 * Sends an edited event to the server as a PUT of its Gson-serialized JSON, after normalizing the
 * input types of the event's additional fields. submit first rewrites those types in place on the
 * caller's Event, then serializes it and reparses the JSON so six keys can be stripped and a
 * source tag added. It then queues the request with a bearer token and a 60 s, one-retry policy.
 * Because the normalization mutates the Event object, the caller sees the canonical types
 * afterwards too.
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
import com.melrazo.pulse.data.Event;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEventRequest extends JsonRequest<Void> {

    String token;
    Priority priority;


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

        // Any response Volley delivers here is treated as success with a null result; the body is
        // not read.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    public UpdateEventRequest(Context context, final String url, final String token, final String body,
                              Priority priority,
                              final Response.Listener<Void> successListener,
                              final Response.ErrorListener errorListener) {
        // PUT, unlike the POST used by the attendee and SMS requests; the body string is sent as
        // UTF-8 JSON.
        super(Request.Method.PUT, url, body, successListener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, Event event, Priority priority, String token,
                              Response.Listener<Void> successListener,
                              Response.ErrorListener errorListener) {

        try {
            // Must run before toJson, because the serialized text reflects the Event exactly as it
            // stands at that moment.
            updateEventAdditionalDetails(event);
            Gson gson = new Gson();
            // Gson omits null fields by default, so fields left null on the Event never reach the
            // body.
            String jsonInitial = gson.toJson(event);
            // Reparsing into a JSONObject is what lets whole keys be removed and added by name
            // before sending.
            JSONObject jsonBody = new JSONObject(jsonInitial);

            // Removing an absent key does nothing, so events without these sections pass through
            // unchanged.
            jsonBody.remove("leads2");
            jsonBody.remove("attendeeTickets");
            jsonBody.remove("promotionTransactions");
            jsonBody.remove("stats");
            jsonBody.remove("fbWidgetPageIds");
            jsonBody.remove("salesAndPayments");
            // Put after the removals, so the body carries this source tag and it overwrites any
            // same-named value that came from the Event.
            jsonBody.put("addEventSource","diy_android");

            System.out.println("JsonObject "+jsonBody.toString());
            UpdateEventRequest request = new UpdateEventRequest(context, "https://ticketing.example/_ah/api/events/v3/update",
                    token, jsonBody.toString(), priority,
                    successListener, errorListener);

            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(context, request);

        } catch (JSONException e) {

        }

    }

    /**
     * Rewrites each additional field's type to one canonical upper-case name. The type is
     * lowercased, hyphens become underscores, and the result is compared case-insensitively with
     * thirteen names. For example, "phone-number" becomes "phone_number", matches PHONE_NUMBER and
     * is stored as "PHONE_NUMBER", while "Textarea" is stored as "TEXT_AREA". A null or empty list
     * is skipped, and a field whose type is null throws NullPointerException, which submit does
     * not catch.
     */
    public static void updateEventAdditionalDetails(Event curEvent) {
        //this is for updating the event additional details input types
        if (curEvent.additionalFields != null && curEvent.additionalFields.size() > 0) {
            for (int i = 0; i < curEvent.additionalFields.size(); i++) {
                // Branches are tried top to bottom, and the normalized names are all distinct, so
                // at most one matches. A type matching none of them, such as "text-area" (which
                // becomes "text_area", not "textarea"), keeps its original spelling.
                if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("TEXT".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "TEXT";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("NUMBER".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "NUMBER";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("PHONE_NUMBER".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "PHONE_NUMBER";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("ONE_OF".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "ONE_OF";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("RADIO".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "RADIO";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("DATE".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "DATE";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("FILE".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "FILE";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("CHECKBOX".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "CHECKBOX";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("EMAIL".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "EMAIL";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("URL".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "URL";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("TERMS_CONDITIONS".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "TERMS_CONDITIONS";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("Textarea".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "TEXT_AREA";
                else if (curEvent.additionalFields.get(i).type.toLowerCase().replace("-", "_").equalsIgnoreCase("MULTI_SELECT".toLowerCase()))
                    curEvent.additionalFields.get(i).type = "MULTI_SELECT";
            }
        }
    }
}
