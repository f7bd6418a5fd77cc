/*
 * Plain stand-in for the Facebook SDK's FacebookSdk. Facebook is a sign-in service (and Graph API
 * server) that can't be reached here, so the real library is not used.
 */
package com.facebook;

import android.content.Context;

/**
 * Set-up of the Facebook stand-in.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Keeps the application's context.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Tells whether sdkInitialize has run.
     */
    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
