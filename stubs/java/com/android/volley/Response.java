package com.android.volley;

/**
 * Small working replacement of Volley's Response (the app is written against a modified Volley
 * whose Response.Listener has onResponse(T, boolean); the served Volley's has one argument). The
 * boolean is false for a result that came from the network, the only kind this replacement gives.
 */
public class Response<T> {

    /** Receives a parsed result on the main thread. */
    public interface Listener<T> {
        /** Called with the parsed result; the flag is false for a network result. */
        void onResponse(T response, boolean fromCache);
    }

    /** Receives a failure on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** The parsed result, or null on error. */
    public final T result;
    /** The freshness data of the result, or null on error. */
    public final Cache.Entry cacheEntry;
    /** The error, or null on success. */
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    /** A successful parse. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    /** A failed parse. */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    /** Whether this is a success. */
    public boolean isSuccess() {
        return error == null;
    }
}
