/*
 * Posts an SMS text for an event, flagged as a test or real send and optionally tied to one
 * occurrence timestamp, with bearer authentication. submit assembles the JSON, builds the request
 * with a 60 s, one-retry policy and queues it through VolleyHelper. The overrides supply the
 * Authorization header and the priority, and turn any delivered response into a null success.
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

/**
 * getBodyContentType is not overridden, so JsonRequest's default JSON type with a UTF-8 charset is
 * sent.
 */
public class SendSmsRequestApi extends JsonRequest<Void> {

    String token;
    Priority priority;

    public SendSmsRequestApi(
            final String url, final String token, final String body, Priority priority,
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

        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }


    public static void submit(String eventId, String token, String text, boolean isTestMessage, long ts, Priority priority,
                              Context context, Response.Listener<Void> voidListener, Response.ErrorListener errorListener) {
        try{
            JSONObject params = new JSONObject();

            // org.json drops a key whose value is null, so a null text or eventId leaves that
            // field out of the body.
            params.put("text", text);
            params.put("eventId", eventId);
            params.put("isTestSMS", isTestMessage);
            // -1 marks "no occurrence": for ts = -1 the eventOccurrenceTs key is left out
            // entirely, while any other value, including 0, is sent as a JSON number.
            if(ts != -1)
                params.put("eventOccurrenceTs", ts);

            SendSmsRequestApi request = new SendSmsRequestApi("https://ticketing.example/_ah/api/attendees/v1/attendee_sms", token,
                    params.toString(), priority, voidListener,
                    errorListener);

            // The first attempt may take 60000 ms; the one retry allowed gets 120000 ms because of
            // the multiplier of 1.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    1,
                    1));

            VolleyHelper.addToRequestQueue(context, request);
        }catch (JSONException exception){

        }

    }
}
