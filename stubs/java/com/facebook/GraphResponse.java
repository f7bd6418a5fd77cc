/*
 * Plain stand-in for the Facebook SDK's GraphResponse. Facebook's Graph API server can't be
 * reached here, so the real library is not used; the stub server answers instead.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a Graph request.
 */
public class GraphResponse {

    private final int responseCode;
    private final JSONObject graphObject;
    private final String error;

    GraphResponse(int responseCode, JSONObject graphObject, String error) {
        this.responseCode = responseCode;
        this.graphObject = graphObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + responseCode + ", graphObject: " + graphObject
                + ", error: " + error + "}";
    }
}
