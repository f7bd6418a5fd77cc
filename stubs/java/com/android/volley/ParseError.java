package com.android.volley;

/**
 * Small working replacement of Volley's ParseError (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have): a request
 * could not parse its answer.
 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
