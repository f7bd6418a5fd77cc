/*
 * Loads every review for the signed-in organizer through an authenticated GET and gives the
 * listener a sorted list of ReviewObject. submit builds the request for the fixed reviews
 * endpoint, applies a 60-second retry policy and queues it through VolleyHelper. Later,
 * parseNetworkResponse turns the "items" array into objects on Volley's network thread.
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
import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.data.ReviewObjectComparator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserReviewsRequest extends JsonRequest<List<ReviewObject>> {

    private Context context;
    private Priority priority;
    private String token;

    public FetchUserReviewsRequest(Context context,String url, String token, Priority priority, Response.Listener<List<ReviewObject>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.context = context;
        this.priority = priority;
        this.token = token;
    }

    public static void submit(Context context, String token, Priority priority,
                              Response.Listener<List<ReviewObject>> listener, Response.ErrorListener errorListener){
        FetchUserReviewsRequest fetchUserReviewsRequest = new FetchUserReviewsRequest(
                context, "https://ticketing.example/_ah/api/organizer/v1/get_all_reviews", token, priority, listener, errorListener);
        // Multiplier 1 makes a retry wait 120000 ms after the first 60000 ms attempt.
        fetchUserReviewsRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1));
        VolleyHelper.addToRequestQueue(context, fetchUserReviewsRequest);
    }

    @Override
    protected Response<List<ReviewObject>> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonData = new String(response.data, "UTF-8");
            JSONObject jsonResponse = new JSONObject(jsonData);
            // A body without "items" succeeds with a null list. Listeners must handle null as well
            // as the empty list that an "items": [] body gives.
            if(jsonResponse.has("items")){
                JSONArray reviewList = jsonResponse.getJSONArray("items");
                List<ReviewObject> list = new ArrayList<>();
                // An element that is not a JSON object makes getJSONObject throw. The whole
                // response then becomes a ParseError, not a partial list.
                for(int i = 0; i<reviewList.length(); i++) {
                    ReviewObject reviewObject = new ReviewObject(reviewList.getJSONObject(i));
                    list.add(reviewObject);
                }
                // Sorted in place with ReviewObjectComparator, so the listener receives the list
                // already in that comparator's order.
                Collections.sort(list, new ReviewObjectComparator());
                return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
            }else{
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }


    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Sends only the bearer Authorization header, replacing Volley's defaults.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.singletonMap("Authorization", "Bearer " + token);
    }

}
