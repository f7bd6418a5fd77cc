/*
 * Plain stand-in for the Facebook SDK's LoginResult. Facebook is a sign-in service that can't be
 * reached here, so the real library is not used.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful Facebook sign-in.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the signed-in user's access token.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
