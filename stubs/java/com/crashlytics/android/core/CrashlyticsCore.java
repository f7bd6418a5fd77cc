/*
 * Plain stand-in for Crashlytics' core kit. Crashlytics is a crash-report service that is not
 * served and can't be reached here, so the real library is not used; no report is sent.
 */
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * The kit that would report crashes, with the user they happen to.
 */
public class CrashlyticsCore extends Kit {

    private volatile String userIdentifier;

    private CrashlyticsCore() {
    }

    /**
     * Sets the user that later crash reports name.
     */
    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("CrashlyticsCore", "User identifier set");
    }

    /**
     * Builds the core kit.
     */
    public static class Builder {

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
