/*
 * Plain stand-in for Fabric. Fabric and Crashlytics are a crash-report service that is not served
 * and can't be reached here, so the real library is not used; the kits are only kept.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Switches on the kits that the app uses.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * Switches on the kits for the application and returns Fabric.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        Log.i("Fabric", "Started with " + kits.length + " kit(s)");
        return singleton;
    }
}
