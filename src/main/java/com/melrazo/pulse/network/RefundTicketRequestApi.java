/*
 * Requests a refund for a booking through an authenticated POST with a JSON body. submit derives
 * the server booking id by dropping the last two characters of the given id. It adds the reason,
 * an optional amount and the doNotCancel flag, then builds, configures and queues the request
 * through VolleyHelper. Any exception while building the request is passed to the error listener,
 * so local failures arrive the same way as network ones; the reply body is ignored.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class RefundTicketRequestApi extends JsonRequest<Void> {

    String token;
    Priority priority;

    public RefundTicketRequestApi(Context context, String url, String token,
                                  String jsonRequest, Priority priority, Listener<Void> listener,
                                  ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }

    public static void submit(Context context,String bookingId, String reason, double refundAmount, boolean doNotCancel, String token, Priority priority, Listener<Void> listener, ErrorListener error) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The last two characters are dropped, so "B12345" becomes "B123". An id shorter than
            // two characters, or a null id, throws, and the catch below receives it.
            jsonObject.put("bookingId", bookingId.substring(0, bookingId.length() - 2));
            jsonObject.put("reason", reason);
            // A zero amount leaves the field out, so 0 and "not given" are sent alike; any other
            // value, including a negative one, is sent as is.
            if (refundAmount != 0) {
                jsonObject.put("refundAmount", refundAmount);
            }
            // The flag is always included, unlike refundAmount.
            jsonObject.put("doNotCancel", doNotCancel);
            // Prints the full request body to standard output.
            System.out.println("JsonObject" + jsonObject);
            RefundTicketRequestApi request = new RefundTicketRequestApi(context, "https://portal.tixhub.example/_ah/api/attendees/v1/refund",
                    token, jsonObject.toString(), priority, listener,
                    error);
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
            request.setRetryPolicy(policy);
            VolleyHelper.addToRequestQueue(context, request);
        } catch (Exception e) {
            if (error != null) {
                error.onErrorResponse(new VolleyError(e));
            }
        }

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
        // The body is ignored, and success delivers null.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
