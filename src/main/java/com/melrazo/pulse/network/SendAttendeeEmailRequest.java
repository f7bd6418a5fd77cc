/*
 * Sends an email to an event's attendees through an authenticated POST. submit puts the occurrence
 * start time in the URL path and builds a JSON body with the event id, optional extra recipients,
 * content, subject and mail type. It then configures the request and queues it through
 * VolleyHelper. The response body is not read, so success reaches the listener as null.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAttendeeEmailRequest extends JsonRequest<Void> {

    private Priority priority;
    private String token;

    public SendAttendeeEmailRequest(String token, String url, Priority priority,
                                    String jsonRequest,Listener<Void> listener,
                                    ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener,
                errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context, String content, String eid,long occurrenceStartTime, List<String>toEmails,
                              String subject,String mailType, Priority priority,String token,
                              Listener<Void> listener, ErrorListener errorListener){
        try{
            // For example, occurrenceStartTime 42 becomes .../send_attendee_email/42.
            String url = "https://portal.tixhub.example/_ah/api/attendees/v1/send_attendee_email/"+String.valueOf(occurrenceStartTime);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("eid", eid);
            // Extra recipients are added only when the list has entries; null or empty omits
            // "additionalRecipients" entirely, while a two-item list becomes a two-element JSON
            // array.
            if(toEmails!=null && toEmails.size()> 0 ) {
                jsonRequest.put("additionalRecipients", new JSONArray(toEmails));
            }
            // JSONObject.put with a null value removes the key, so a null content, subject or
            // mailType leaves that field out of the body.
            jsonRequest.put("content",content);
            jsonRequest.put("subject",subject);
            jsonRequest.put("mailType",mailType);
            SendAttendeeEmailRequest request = new SendAttendeeEmailRequest(token,url,priority,jsonRequest.toString(),listener,errorListener);
            // The first attempt times out after 60 seconds, and one retry follows with a
            // 120-second timeout.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
            request.setRetryPolicy(policy);
            VolleyHelper.addToRequestQueue(context, request);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is the only header sent.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The body is ignored; success delivers null.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Priority getPriority() {
        // Volley's queue reads this to order dispatch against other pending requests.
        return priority;
    }
}
