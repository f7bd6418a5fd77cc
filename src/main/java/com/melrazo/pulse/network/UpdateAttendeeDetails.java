/*
 * Saves an attendee's primary details (name, email and mobile) against a booking id by POSTing a
 * JSON body with a bearer token. submit builds the body, prints it to standard output, wraps it in
 * this request with a 60 s, one-retry policy and queues it through VolleyHelper. The overrides
 * supply the Authorization header and priority, and turn any delivered response into a null
 * success without reading its body.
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

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAttendeeDetails extends JsonRequest<Void> {

    String token;
    Priority priority;

    /**
     * The context argument is not kept; only token and priority are stored, for use by the
     * overrides during dispatch.
     */
    public UpdateAttendeeDetails(Context context, final String url, final String token, final String body,
                                 Priority priority,
                                 final Response.Listener<Void> successListener,
                                 final Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, successListener, errorListener);
        this.token = token;
        this.priority = priority;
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
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }


    public static void submit(Context context, String token, String bookingId, String name, String email,
                              String mobile, Priority priority,
                              Response.Listener<Void> successListener,
                              Response.ErrorListener errorListener) {


        try {

            // Keys with a null value are dropped by org.json, so passing null for, say, email
            // omits that field instead of sending JSON null.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("bookingId", bookingId);
            jsonBody.put("name", name);
            jsonBody.put("email", email);
            jsonBody.put("mobile", mobile);
            // Writes the whole body, including email and mobile, to standard output.
            System.out.println("JsonObject "+jsonBody.toString());

            UpdateAttendeeDetails request = new UpdateAttendeeDetails(context, "https://ticketing.example/_ah/api/attendees/v1/save_primary_details",
                    token, jsonBody.toString(), priority,
                    successListener, errorListener);

            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            // Reached only if every put above succeeded; a JSONException skips queuing, and then
            // neither listener is called.
            VolleyHelper.addToRequestQueue(context, request);

        } catch (JSONException e) {

        }
    }
}
