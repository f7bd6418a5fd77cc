/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging. Firebase Messaging is served
 * only as an AndroidX build, which doesn't load beside android.support, so the real library is not
 * used. Topic subscriptions are recorded, for a run to read with getTopics.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Subscribes the app to message topics.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Returns the instance of the default FirebaseApp.
     */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /**
     * Subscribes to a topic.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /**
     * Unsubscribes from a topic.
     */
    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * Returns the topics subscribed to (stand-in only: for a run to check).
     */
    public Set<String> getTopics() {
        synchronized (topics) {
            return new LinkedHashSet<String>(topics);
        }
    }
}
