/*
 * Plain stand-in for Auth0 Lock v1's AuthenticationAPIClient. Auth0 is a sign-in service that
 * can't be reached here, so the real library is not used. Tokens are computed locally in the
 * form that the stub server reads: id token
 * "idt.<base64url(email)>.<issuedAtMillis>[.<base64url(name)>]", refresh token "rt.<base64url(email)>".
 */
package com.auth0.api.authentication;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Issues and refreshes the tokens that name the signed-in user.
 */
public class AuthenticationAPIClient {

    /** Lifetime of an id token handed back by a delegation, in seconds. */
    public static final int ID_TOKEN_LIFETIME_SECONDS = 36000;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * Returns a request that exchanges the refresh token for a new id token of the same user.
     */
    public DelegationRequest delegationWithRefreshToken(String refreshToken) {
        return new DelegationRequest(refreshToken);
    }

    /**
     * Returns a new id token for the user with this email, issued now.
     */
    public static String newIdToken(String email) {
        return newIdToken(email, null);
    }

    /**
     * Returns a new id token for the user with this email, issued now, that also names the user
     * when the name is not empty.
     */
    public static String newIdToken(String email, String name) {
        return "idt." + encode(email) + "." + System.currentTimeMillis()
                + (name == null || name.isEmpty() ? "" : "." + encode(name));
    }

    /**
     * Returns the refresh token of the user with this email.
     */
    public static String newRefreshToken(String email) {
        return "rt." + encode(email);
    }

    /**
     * Returns the email that a refresh token names, or null if the token is not one of ours.
     */
    static String emailFromRefreshToken(String refreshToken) {
        if (refreshToken == null || !refreshToken.startsWith("rt.") || refreshToken.length() == 3) {
            return null;
        }
        try {
            String email = new String(Base64.decode(refreshToken.substring(3), FLAGS), UTF8);
            return email.contains("@") ? email : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), FLAGS);
    }
}
