/*
 * Builds and queues an authenticated GET that fetches every customer record and turns the JSON
 * reply into a sorted list of Customer objects. submit is the entry point: it builds the request
 * for a fixed endpoint, sets a long timeout and hands it to VolleyHelper's queue. Volley then
 * calls getHeaders and getPriority while dispatching, and parseNetworkResponse once the bytes
 * arrive. The parsed list reaches the caller's listener, while JSON or encoding failures reach the
 * error listener as a ParseError.
 */
package com.melrazo.pulse.screens;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.CustomeListComparator;
import com.melrazo.pulse.network.VolleyHelper;
import com.melrazo.pulse.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCustomersListRequest extends JsonRequest<List<FetchCustomersListRequest.Customer>> {

    private String token;
    private Priority priority;

    public static void submit(Context context, String token, Priority priority, Response.Listener<List<Customer>> listener,Response.ErrorListener errorListener) {

        // The token is sent as the bearer token, not as a URL parameter.
        FetchCustomersListRequest request = new FetchCustomersListRequest(context, "https://ticketing.organizer.example/_ah/api/attendees/v1/all_customers", token, priority, listener,
                errorListener);
        // Each attempt waits up to 60000 ms (60 seconds) before timing out; the retry count and
        // backoff multiplier stay at Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.addToRequestQueue(context, request);
    }

    public FetchCustomersListRequest(Context context, String url, String oneTimeToken, Priority priority,
                                          Response.Listener<List<Customer>> responseListener,
                                          Response.ErrorListener errorListener) {
        // The body passed to JsonRequest is null, so the GET carries no payload; the token and
        // priority are kept for getHeaders and getPriority.
        super(Method.GET, url, null, responseListener, errorListener);
        this.token = oneTimeToken;
        this.priority = priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This is the only header sent, and the map returned by singletonMap cannot be modified.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

    @Override
    public Priority getPriority() {
        // Volley's queue dispatches higher-priority requests first, so callers choose how urgent
        // the fetch is.
        return priority;
    }

    @Override
    protected Response<List<Customer>> parseNetworkResponse(NetworkResponse response) {


        String responseString = null;
        try {
            responseString = new String(response.data, "UTF-8");
            JSONObject responseJson = new JSONObject(responseString);

            // A reply with no items key succeeds with a null list rather than an empty one, so
            // listeners must handle null; an items array of length zero yields an empty list
            // instead.
            if (!responseJson.has("items"))
                return Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));

            JSONArray items = responseJson.getJSONArray("items");
            List<Customer> customers = new ArrayList<>();


            for (int index=0 ;index <items.length() ; index ++) {
                // getJSONObject throws if an element is not an object, which turns the whole
                // response into a ParseError rather than skipping that element.
                Customer customer = new Customer(items.getJSONObject(index));
                customers.add(customer);
            }


            // The order is whatever CustomeListComparator defines; sorting happens here, before
            // delivery, so listeners receive the list already ordered.
            Collections.sort(customers,new CustomeListComparator());
            return Response.success(customers,
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    /**
     * One customer row. Missing keys don't cause failures: optString gives an empty string and
     * optLong gives 0, so a record holding only userName ends up with an empty email and mobile
     * and zero amounts.
     */
    public class Customer {

        private String name;
        private String email;
        private String mobile;
        private long amountPaid;
        private long numTransactions;

        public Customer(JSONObject jsonObject) throws JSONException {
            this.name = jsonObject.optString("userName");
            this.email = jsonObject.optString("userEmail");
            this.mobile = jsonObject.optString("userMobileNo");
            this.amountPaid = jsonObject.optLong("amountPaid");
            this.numTransactions = jsonObject.optLong("numTransactions");
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public long getAmountPaid() {
            return amountPaid;
        }

        public void setAmountPaid(long amountPaid) {
            this.amountPaid = amountPaid;
        }

        public long getNumTransactions() {
            return numTransactions;
        }

        public void setNumTransactions(long numTransactions) {
            this.numTransactions = numTransactions;
        }

        @Override
        public boolean equals(Object obj) {
            // Two customers are equal when name, email and mobile all match ignoring case;
            // amountPaid and numTransactions are not compared.
            Customer customer = (Customer)obj;

            if (this.name.equalsIgnoreCase(customer.getName()) &&
                    this.email.equalsIgnoreCase(customer.getEmail()) &&
                    this.mobile.equalsIgnoreCase(customer.getMobile()))
                return true;

            else
                return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: name, email and mobile, ignoring case.
            return (Utils.foldCase(name) + "\n" + Utils.foldCase(email) + "\n" + Utils.foldCase(mobile)).hashCode();
        }

    }
}
