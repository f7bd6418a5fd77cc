package com.android.volley;

/**
 * Small working replacement of Volley's VolleyError (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have). Carries
 * the server's answer, when there was one, in networkResponse.
 */
public class VolleyError extends Exception {

    /** The answer that caused the error, or null when no answer came. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
