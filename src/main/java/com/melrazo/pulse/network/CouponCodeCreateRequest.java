/*
 * Creates or edits a coupon code for an event or an organizer by posting a Gson-serialized
 * CouponCodeObj to one of four endpoints. submit picks the endpoint from the two flags, serializes
 * the object as the request body, and queues the request with a bearer token and a 60-second
 * single-retry policy. The reply is not parsed; success delivers null to the listener.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.CouponCodeObj;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;

public class CouponCodeCreateRequest extends JsonRequest<Void> {

    private String token;
    private Priority priority;

    public CouponCodeCreateRequest(Context context, String url, String token,
                                   Priority priority, String requestBody,
                                   Response.Listener<Void> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.POST, url,requestBody, listener, errorListener);

        this.token = token;
        this.priority = priority;
    }

    /**
     * Create or edit an event or organizer coupon code
     * @param context
     * @param token
     * @param couponCodeObj
     * @param is_update
     * @param isForOrganizer
     * @param priority
     * @param listener
     * @param errorListener
     */
    public static void submit(Context context, String token,CouponCodeObj couponCodeObj,
                              boolean is_update, boolean isForOrganizer,
                              Priority priority, Response.Listener<Void> listener,
                              Response.ErrorListener errorListener) {
        String url;
        // is_update chooses edit or create and isForOrganizer chooses the organizer or event path.
        // For example, false and true select create_organizer_coupon.
        if(is_update)
        {
            url=isForOrganizer?"https://ticketing.melrazo.com/_ah/api/couponcodes/v1/edit_organizer_coupon"
                    :"https://ticketing.melrazo.com/_ah/api/couponcodes/v1/edit_coupon";
        }else
        {
            url=isForOrganizer?"https://ticketing.melrazo.com/_ah/api/couponcodes/v1/create_organizer_coupon"
                    :"https://ticketing.melrazo.com/_ah/api//couponcodes/v1/create_coupon";
        }
        // By default Gson writes the object's fields and leaves out null ones; a null
        // couponCodeObj serializes to the text null.
        Gson gson = new Gson();
        String jsonObject = gson.toJson(couponCodeObj);

        CouponCodeCreateRequest request = new CouponCodeCreateRequest(context, url, token,
                priority, jsonObject, listener, errorListener);

        // 60 s first timeout and one retry, stretched to 120 s by backoff 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyHelper.addToRequestQueue(context, request);

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is attached to each attempt, including the retry.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Success reaches the listener with null because the body is never read.
        return Response.success(null,
                HttpHeaderParser.parseCacheHeaders(response));

    }
}
