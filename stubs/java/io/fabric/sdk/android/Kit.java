/*
 * Plain stand-in for Fabric's Kit. Fabric and Crashlytics are a crash-report service that is not
 * served and can't be reached here, so the real library is not used.
 */
package io.fabric.sdk.android;

/**
 * A part of Fabric that the app switches on.
 */
public abstract class Kit {
}
