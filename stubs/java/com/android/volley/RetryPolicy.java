package com.android.volley;

/**
 * Small working replacement of Volley's RetryPolicy (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have).
 */
public interface RetryPolicy {

    /** The timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** How many retries were made so far. */
    int getCurrentRetryCount();

    /** Prepares another attempt, or throws the error when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
