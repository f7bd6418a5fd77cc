/*
 * Plain stand-in for Firebase Cloud Messaging's RemoteMessage. Firebase Messaging is served only
 * as an AndroidX build, which doesn't load beside android.support, so the real library is not
 * used. A message can be built from its data, so that a run can hand one to the app's service.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message pushed to the app, with its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Builds a message carrying this data payload.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /**
     * Returns the data payload.
     */
    public Map<String, String> getData() {
        return data;
    }
}
