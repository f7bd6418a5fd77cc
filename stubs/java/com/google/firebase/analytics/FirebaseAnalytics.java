/*
 * Plain stand-in for Firebase Analytics. It is served only as an AndroidX build, which doesn't
 * load beside android.support, and its servers can't be reached here, so the real library is not
 * used. Logged events are recorded, for a run to read with getLoggedEvents, and logged with Log.i.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the app's analytics events.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<String> loggedEvents = new ArrayList<String>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the instance of the context's application.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    /**
     * Logs an event with its parameters (which may be null).
     */
    public synchronized void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + (params != null ? " " + params : ""));
        loggedEvents.add(name);
    }

    /**
     * Returns the names of the events logged so far (stand-in only: for a run to check).
     */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(loggedEvents);
    }
}
