/*
 * Retrieves the coupon codes that belong to the signed-in organizer with an authenticated GET. It
 * delivers them as a list of CouponCodeObj built by CouponCodeObj.parseCouponCodes. submit builds
 * the request for the fixed coupons endpoint, sets the retry policy and queues it through
 * VolleyHelper.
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
import com.melrazo.pulse.data.CouponCodeObj;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrganizerCoupons extends JsonRequest<List<CouponCodeObj>>{

    private Context context;
    private Priority priority;
    private String token;

    public GetOrganizerCoupons(Context context, String url, String token, Priority priority, Response.Listener<List<CouponCodeObj>> listener, Response.ErrorListener errorListener){
        super(Request.Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.priority = priority;
        this.token = token;
    }


    public static void submit(Context context, String token, Priority priority, Response.Listener<List<CouponCodeObj>> listener, Response.ErrorListener errorListener){
        GetOrganizerCoupons getOrganizerCoupons = new GetOrganizerCoupons(context,
                      "https://ticketing.example/_ah/api/couponcodes/v1/get_organizer_coupons", token, priority, listener, errorListener);
        // Uses Volley's default backoff multiplier instead of the literal 1 that the sibling
        // requests pass, with the same 60000 ms initial timeout.
        getOrganizerCoupons.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.addToRequestQueue(context, getOrganizerCoupons);
    }
    @Override
    protected Response<List<CouponCodeObj>> parseNetworkResponse(NetworkResponse response) {
        try {
            String couponResponseString = new String(response.data, "UTF-8");
            JSONObject jsonResponse = new JSONObject(couponResponseString);
            // With no "items" key the listener gets null rather than an empty list. An "items"
            // value that is not an array throws and ends in a ParseError.
            if(jsonResponse.has("items")){
              List<CouponCodeObj> couponCodeObjs =  CouponCodeObj.parseCouponCodes(jsonResponse.getJSONArray("items"));
              return Response.success(couponCodeObjs, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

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
