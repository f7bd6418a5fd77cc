package com.android.volley;

/**
 * Small working replacement of Volley's AuthFailureError (the app is written against a modified
 * Volley whose Response.Listener takes two arguments, which the served Volley does not have):
 * the server answered 401 or 403.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
