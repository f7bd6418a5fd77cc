/*
 * Downloads the organizer's sales and payments for a time window and delivers both lists together
 * in a SalesPaymentsObject. submit puts the start and end times in the URL path, prints the URL,
 * sets a 60-second retry policy and queues the request through VolleyHelper. parseNetworkResponse
 * reads the optional "sales" and "payments" arrays through the parsers on SalesObject and
 * PaymentsObject. getHeaders and getPriority supply the bearer token and the queue priority.
 */
package com.melrazo.pulse.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.data.SalesObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllSalesRequest extends JsonRequest<GetAllSalesRequest.SalesPaymentsObject> {

    private Context context;
    private Priority priority;
    private String token;

    public GetAllSalesRequest(Context context,String url, String token, Priority priority, Response.Listener<SalesPaymentsObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.priority = priority;
        this.token = token;
    }

    /**
     * Times are appended as plain decimal longs. For example, startTime 42 and endTime 1000 give
     * ".../sales/42/1000", and a negative value keeps its minus sign.
     */
    public static void submit(Context context,String token, long startTime, long endTime, Priority priority, Response.Listener<SalesPaymentsObject> listener, Response.ErrorListener errorListener){
       String url = "https://ticketing.example/_ah/api/organizer/v1/sales/"+startTime+"/"+endTime;
        // Prints the full request URL, including both times, to standard output on every call.
        System.out.println("Sales request Url "+url);
            GetAllSalesRequest salesRequest = new GetAllSalesRequest(context,url,token, priority, listener,
                    errorListener);
            // Multiplier 1 makes a retry wait 120000 ms after the first 60000 ms attempt.
            salesRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1));
            VolleyHelper.addToRequestQueue(context, salesRequest);

    }

    @Override
    protected Response<SalesPaymentsObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Logged before decoding, so the line appears even for bodies that then fail to parse.
            Log.i("Sales Request Response","Received");
            String salesString = new String(response.data, "UTF-8");
            JSONObject jsonSales = new JSONObject(salesString);
            // Both lists start empty, so a missing "sales" or "payments" key gives an empty list
            // rather than null. For example, {"sales":[...]} alone yields an empty payments list.
            List<SalesObject> salesObjects = new ArrayList<>();
            List<PaymentsObject> paymentsObjects = new ArrayList<>();
            if(jsonSales.has("sales")){
                // A "sales" or "payments" value that is not an array makes getJSONArray throw,
                // which ends in the ParseError below.
                JSONArray salesArray = jsonSales.getJSONArray("sales");
                // Replaces the empty list with whatever SalesObject.parseSales returns for the
                // array.
                salesObjects = SalesObject.parseSales(salesArray);
            }
            if(jsonSales.has("payments")){
                JSONArray paymentsArray = jsonSales.getJSONArray("payments");
                paymentsObjects = PaymentsObject.parsePayments(paymentsArray);
            }
            return Response.success(new SalesPaymentsObject(salesObjects,paymentsObjects),HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    /**
     * Non-static inner class that holds the two list references it is given.
     */
    public class SalesPaymentsObject{
        List<SalesObject> salesObjects;
        List<PaymentsObject> paymentsObjects;

        /**
         * Leaves both lists null. Only the two-argument constructor used in parseNetworkResponse
         * sets them.
         */
        public SalesPaymentsObject() {
        }

        public SalesPaymentsObject(List<SalesObject> salesObjects, List<PaymentsObject> paymentsObjects) {
            this.salesObjects = salesObjects;
            this.paymentsObjects = paymentsObjects;
        }

        public List<SalesObject> getSalesObjects() {
            return salesObjects;
        }

        public List<PaymentsObject> getPaymentsObjects() {
            return paymentsObjects;
        }
    }
}
