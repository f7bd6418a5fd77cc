/*
 * Fetches payment links with an authenticated GET and turns the reply into a list of
 * PaymentLinkObject. submit builds the request with a fixed URL, token and priority, sets the
 * timeout policy and queues it via VolleyHelper. On a network thread, Volley calls
 * parseNetworkResponse, which decodes the body as UTF-8 JSON, reads its "items" array and wraps
 * each element. The list then reaches the listener, while malformed JSON becomes a ParseError for
 * the error listener.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.PaymentLinkObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLinksRequest extends JsonRequest<List<PaymentLinkObject>> {

    private Priority priority;
    private Context context;
    private String token;

    public PaymentLinksRequest(Context context, String url, String token, Priority priority,
                               Listener<List<PaymentLinkObject>> listener,
                               ErrorListener errorListener) {
        // This is a GET with a null body; the JsonRequest base only supplies the response typing
        // and listener plumbing.
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.priority = priority;
        this.token = token;
    }

    public static void submit(Context context, String token, Priority priority,
                              Listener<List<PaymentLinkObject>> listener,
                              ErrorListener errorListener) {
        String url = "https://portal.tixhub.example/_ah/api/paymentlink/v1/get_payment_links";
        // Logs the fixed URL to standard output before queueing.
        System.out.println("Payments Link Url " + url);
        PaymentLinksRequest request = new PaymentLinksRequest(context, url, token, priority, listener,
                errorListener);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1f);
        request.setRetryPolicy(policy);
        VolleyHelper.addToRequestQueue(context, request);
    }

    protected Response<List<PaymentLinkObject>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes as UTF-8 whatever charset the response headers declare.
            String jsonString = new String(response.data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            // optJSONArray yields null when "items" is absent or not an array, so a reply like {}
            // gives an empty list rather than an error.
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            List<PaymentLinkObject> paymentLinks = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements keep the server's order; a non-object element such as {"items":[1]}
                    // throws JSONException and fails the whole parse.
                    paymentLinks.add(new PaymentLinkObject(jsonArray.getJSONObject(i)));
                }
            }
            return Response.success(paymentLinks, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            // Any decoding or JSON failure becomes a ParseError routed to the error listener,
            // never a partial list.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The bearer token is the only header sent.
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }
}
