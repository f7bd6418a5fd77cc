package com.android.volley;

import java.util.Map;

/**
 * Small working replacement of Volley's Cache type (the app is written against a modified Volley
 * whose Response.Listener takes two arguments, which the served Volley does not have). Only the
 * Entry that HttpHeaderParser.parseCacheHeaders hands to Response.success is kept; nothing is
 * cached.
 */
public interface Cache {

    /**
     * Freshness data of one response, read from its headers.
     */
    class Entry {
        /** The response body. */
        public byte[] data;
        /** The ETag header, or null. */
        public String etag;
        /** The Date header in milliseconds, or 0. */
        public long serverDate;
        /** When the response stops being fresh, in milliseconds since the epoch. */
        public long ttl;
        /** The response headers. */
        public Map<String, String> responseHeaders;
    }
}
