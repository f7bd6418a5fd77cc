/*
 * Creates an event coupon code from separate discount values and posts them as a JSON body, with a
 * bearer token, to a fixed coupon-creation endpoint. submit maps each argument to a JSON key and
 * adds the expiry only when one is given. It then queues the request through VolleyHelper; the
 * reply body is ignored and success is reported with null.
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

public class CreateCouponCodeRequest extends JsonRequest<Void> {

    private String token;
    private Priority priority;

    public CreateCouponCodeRequest(Context context, String url, String token,
                              Priority priority, String requestBody,
                              Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url,requestBody, listener, errorListener);

        this.token = token;
        this.priority = priority;
    }

    /**
     * Create a coupon code for an event
     * @param context
     * @param token
     * @param priority
     * @param listener
     * @param errorListener
     */
    public static void submit(Context context, String token,
                              String couponCode,int discountedAmount
            ,int discountedPerTicket,float percentageDiscount,
                              int minAmountValue, int numMinimumTickets, long validTill,
                              String eventId, Priority priority,
                              Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", couponCode);
            // Argument and key names differ: discountedPerTicket feeds discountFlatPerTicket and
            // discountedAmount feeds discountFlatPerTransaction.
            jsonObject.put("discountFlatPerTicket",discountedPerTicket);
            jsonObject.put("discountFlatPerTransaction", discountedAmount);
            // The float widens to double, so some values carry extra digits (0.1f becomes
            // 0.10000000149011612). A NaN or infinite value makes put throw JSONException.
            jsonObject.put("discountPercentage", percentageDiscount);
            jsonObject.put("minAmountValue", minAmountValue);
            jsonObject.put("numMinTickets",numMinimumTickets);
            // Zero means no expiry, so the key is left out entirely rather than sent as 0.
            if(validTill!=0){
                jsonObject.put("validTillTimestamp",validTill);
            }

            // A null eventId removes the key instead of sending JSON null.
            jsonObject.put("eventId",eventId);

            CreateCouponCodeRequest request = new CreateCouponCodeRequest(context,
                    "https://ticketing.melrazo.com/_ah/api//couponcodes/v1/create_coupon", token,
                    priority, jsonObject.toString(), listener, errorListener);

            // 60 s timeout, one retry that may wait 120 s under backoff 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            VolleyHelper.addToRequestQueue(context, request);

        }
        catch (JSONException e) {
            // do nothing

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
        // The response body is not parsed; success always carries null.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));

    }
}
