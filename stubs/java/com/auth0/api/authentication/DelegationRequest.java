/*
 * Plain stand-in for Auth0 Lock v1's delegation request. Auth0 is a sign-in service that can't be
 * reached here, so the real library is not used: the new id token is computed locally for the
 * user that the refresh token names.
 */
package com.auth0.api.authentication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.auth0.api.callback.RefreshIdTokenCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges a refresh token for a new id token of the same user.
 */
public class DelegationRequest {

    private final String refreshToken;
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    DelegationRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Adds parameters sent with the request.
     */
    public DelegationRequest addParameters(Map<String, Object> parameters) {
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        return this;
    }

    /**
     * Starts the request; the callback is called on the main thread, with a new id token
     * (type "Bearer", lifetime 36000 s) or with an error when the refresh token is missing or
     * not one that the sign-in form issued.
     */
    public void start(final RefreshIdTokenCallback callback) {
        final String email = AuthenticationAPIClient.emailFromRefreshToken(refreshToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (email == null) {
                    Log.i("Auth0 stand-in", "Delegation refused: no valid refresh token");
                    callback.onFailure(new IllegalArgumentException("Invalid refresh token"));
                } else {
                    callback.onSuccess(AuthenticationAPIClient.newIdToken(email), "Bearer",
                            AuthenticationAPIClient.ID_TOKEN_LIFETIME_SECONDS);
                }
            }
        });
    }
}
