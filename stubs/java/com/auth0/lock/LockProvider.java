/*
 * Plain stand-in for Auth0 Lock v1's LockProvider. Auth0 is a sign-in service that can't be
 * reached here, so the real library is not used.
 */
package com.auth0.lock;

/**
 * Implemented by the application, which owns the one Lock that the sign-in form uses.
 */
public interface LockProvider {

    /**
     * Returns the application's Lock.
     */
    Lock getLock();
}
