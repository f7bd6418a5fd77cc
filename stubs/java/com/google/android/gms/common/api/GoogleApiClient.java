/*
 * Plain stand-in for Play services' GoogleApiClient (not in the served play-services-basement).
 * The real client binds to the Google Play services app on the device, which is absent here; this
 * one has nothing to bind to, so connecting always succeeds at once. The APIs built on it (Places)
 * ask the stub server.
 */
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to Play services.
 */
public class GoogleApiClient {

    /**
     * Told when connecting fails.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final List<Api> apis;
    private final OnConnectionFailedListener connectionFailedListener;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        connectionFailedListener = builder.connectionFailedListener;
    }

    /**
     * Connects the client.
     */
    public void connect() {
        connected = true;
    }

    /**
     * Disconnects the client.
     */
    public void disconnect() {
        connected = false;
    }

    /**
     * Tells whether the client is connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Builds a GoogleApiClient.
     */
    public static class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private FragmentActivity autoManageActivity;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Has the client connect when the activity starts and disconnect when it stops.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            connectionFailedListener = listener;
            return this;
        }

        /**
         * Adds an API to the client.
         */
        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Returns the client, tied to the auto-managing activity's lifecycle if there is one.
         */
        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connect();
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.disconnect();
                        }
                    }
                });
            }
            return client;
        }
    }
}
