package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Small working replacement of Volley's Request (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have): method,
 * URL, headers, body, priority, tag and retry policy of one HTTP call, and its parse and
 * delivery hooks, which RequestQueue runs.
 */
public abstract class Request<T> implements Comparable<Request<T>> {

    /** HTTP methods, with Volley's numbers. */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /** Queue order: a higher priority is sent first. */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Object tag;
    /** Order of addition, so equal priorities are sent first in, first out. */
    int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** Extra HTTP headers; none by default. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** The body to send, or null for none. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /** The Content-Type of the body. */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Parses the answer; called on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands a parsed result to the caller; called on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Hands an error to the caller's error listener; called on the main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        Priority left = getPriority() != null ? getPriority() : Priority.NORMAL;
        Priority right = other.getPriority() != null ? other.getPriority() : Priority.NORMAL;
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }
}
