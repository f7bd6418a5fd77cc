/*
 * Loads a question template from the separate API host and delivers the whole JSON response as a
 * generic map parsed by Gson, with no fixed schema. submit uses the fixed template URL, sets a
 * 60-second retry policy and queues the request through VolleyHelper.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetQuestionTemplateRequest extends JsonRequest<HashMap<String, Object>>{

    String token;
    Priority priority;

    public GetQuestionTemplateRequest(String url,String token,Priority priority, Response.Listener<HashMap<String, Object>> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.token = token;
        this.priority = priority;
    }
    public static void submit(Context context, String token, Priority priority, Response.Listener<HashMap<String, Object>> listener, Response.ErrorListener errorListener){
        GetQuestionTemplateRequest getQuestionTemplateRequest = new GetQuestionTemplateRequest("https://api.example/api/get_questions_template", token,priority, listener,errorListener);
        getQuestionTemplateRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        VolleyHelper.addToRequestQueue(context, getQuestionTemplateRequest);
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
    protected Response<HashMap<String, Object>> parseNetworkResponse(NetworkResponse response) {
        // Parsing here is done by Gson rather than org.json, so the catch below covers only the
        // UTF-8 decoding step.
        try {
            String jsonData = new String(response.data, "UTF-8");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic map type at runtime. In an Object
            // map, Gson turns nested objects and arrays into its own map and list types and every
            // number into a Double, so a JSON 3 reads back as 3.0.
            HashMap<String, Object> result = gson.fromJson(jsonData,new TypeToken<HashMap<String, Object>>(){}.getType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }
}
