/*
 * Plain stand-in for Crashlytics. Crashlytics is a crash-report service that is not served and
 * can't be reached here, so the real library is not used.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * The Crashlytics kit.
 */
public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Builds the Crashlytics kit.
     */
    public static class Builder {

        private CrashlyticsCore core;

        /**
         * Sets the core kit that reports crashes.
         */
        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
