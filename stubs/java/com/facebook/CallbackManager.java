/*
 * Plain stand-in for the Facebook SDK's CallbackManager. Facebook is a sign-in service that can't
 * be reached here, so the real library is not used.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Hands activity results to the Facebook callbacks registered for their request codes.
 */
public interface CallbackManager {

    /**
     * Passes on an activity result; returns true when a callback took it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes callback managers.
     */
    class Factory {

        /**
         * Returns a new callback manager.
         */
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
