/*
 * Plain stand-in for Auth0 Lock v1's RefreshIdTokenCallback. Auth0 is a sign-in service that
 * can't be reached here, so the real library is not used.
 */
package com.auth0.api.callback;

/**
 * Receives the id token that a delegation request hands back, or the reason it failed.
 */
public interface RefreshIdTokenCallback {

    /**
     * Called on the main thread with a fresh id token, its type and its lifetime in seconds.
     */
    void onSuccess(String idToken, String tokenType, int expiresIn);

    /**
     * Called on the main thread when no id token could be issued.
     */
    void onFailure(Throwable error);
}
