package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Small working replacement of Volley's NetworkResponse (the app is written against a modified
 * Volley whose Response.Listener takes two arguments, which the served Volley does not have):
 * status, body and headers of one HTTP answer.
 */
public class NetworkResponse {

    /** The HTTP status code. */
    public final int statusCode;
    /** The body; empty, never null, when the answer had none. */
    public final byte[] data;
    /** The headers, one value per name. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data != null ? data : new byte[0];
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
    }
}
