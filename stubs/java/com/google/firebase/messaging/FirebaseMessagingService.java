/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService. Firebase Messaging is
 * served only as an AndroidX build, which doesn't load beside android.support, so the real library
 * is not used. A run hands a message to the app's service either by calling onMessageReceived
 * with a RemoteMessage, or by starting the service with the action
 * "com.google.firebase.MESSAGING_EVENT" and the data as string extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a service that receives pushed messages.
 */
public class FirebaseMessagingService extends Service {

    /** Action of the intent that delivers a message. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Called with each message received; does nothing here.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Turns a MESSAGING_EVENT intent's string extras into a message for onMessageReceived.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        data.put(key, value.toString());
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
