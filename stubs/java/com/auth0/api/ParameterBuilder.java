/*
 * Plain stand-in for Auth0 Lock v1's ParameterBuilder. Auth0 is a sign-in service that can't be
 * reached here, so the real library is not used; this keeps the parameters that the app sets.
 */
package com.auth0.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the authentication parameters sent with a login or a delegation request.
 */
public class ParameterBuilder {

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Returns a new, empty builder.
     */
    public static ParameterBuilder newBuilder() {
        return new ParameterBuilder();
    }

    /**
     * Sets the "scope" parameter.
     */
    public ParameterBuilder setScope(String scope) {
        return set("scope", scope);
    }

    /**
     * Sets the "device" parameter.
     */
    public ParameterBuilder setDevice(String device) {
        return set("device", device);
    }

    /**
     * Sets any parameter by name.
     */
    public ParameterBuilder set(String key, Object value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Returns a copy of the parameters set so far.
     */
    public Map<String, Object> asDictionary() {
        return new HashMap<String, Object>(parameters);
    }
}
