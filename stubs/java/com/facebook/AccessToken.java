/*
 * Plain stand-in for the Facebook SDK's AccessToken. Facebook is a sign-in service that can't be
 * reached here, so the real library is not used; the sign-in form issues "fbt.<user id>".
 */
package com.facebook;

/**
 * The token of a signed-in Facebook user.
 */
public class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * Returns the token string.
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns the Facebook id of the user.
     */
    public String getUserId() {
        return userId;
    }
}
