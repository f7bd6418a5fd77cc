/*
 * Creates a payment link from a purpose, an amount and an lid value. It posts them as JSON with a
 * bearer token and returns the server's reply as a PaymentLinkObject. submit builds the body and
 * queues the request with a 60-second single-retry policy. parseNetworkResponse decodes the reply
 * as UTF-8 JSON and constructs the PaymentLinkObject on Volley's worker thread, and decoding or
 * JSON failures go to the error listener as a ParseError.
 */
package com.melrazo.pulse.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.melrazo.pulse.data.PaymentLinkObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePaymentLinkRequest extends JsonRequest<PaymentLinkObject> {

    private String token;
    private Priority priority;

    public CreatePaymentLinkRequest(Context context, String url, String token,
                                    Priority priority, String requestBody,
                                    Response.Listener<PaymentLinkObject> listener,
                                    Response.ErrorListener errorListener) {
        super(Method.POST, url,requestBody, listener, errorListener);

        this.token = token;
        this.priority = priority;
    }

    /**
     * Create a payment link
     * @param context
     * @param token
     * @param purpose
     * @param amount
     * @param lid
     * @param priority
     * @param listener
     * @param errorListener
     */
    public static void submit(Context context, String token,
                              String purpose, int amount, String lid,
                              Priority priority,
                              Response.Listener<PaymentLinkObject> listener,
                              Response.ErrorListener errorListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purpose", purpose);
            // amount is sent as a JSON integer exactly as given; nothing here converts units.
            jsonObject.put("amount", amount);
            // As with purpose, a null lid drops the key from the body rather than sending JSON
            // null.
            jsonObject.put("lid", lid);



            CreatePaymentLinkRequest request = new CreatePaymentLinkRequest(context,
                    "https://ticketing.melrazo.com/_ah/api/paymentlink/v1/create_payment_link", token,
                    priority, jsonObject.toString(), listener, errorListener);

            // One retry after 60 s; backoff 1.0 extends the retry's timeout to 120 s.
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
    protected Response<PaymentLinkObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are read as UTF-8 whatever charset the headers declare.
            String jsonString = new String(response.data, "UTF-8");
            JSONObject jsonObject=new JSONObject(jsonString);
            return Response.success(new PaymentLinkObject(jsonObject), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException | JSONException e) {
            // The cause is printed first, then the ParseError carries it to the error listener.
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }

    }
}
