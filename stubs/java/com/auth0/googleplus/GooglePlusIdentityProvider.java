/*
 * Plain stand-in for Auth0's Google+ identity provider (not served, and Google sign-in can't be
 * reached here). It is registered with Lock and never started.
 */
package com.auth0.googleplus;

import android.content.Context;

import com.auth0.identity.IdentityProvider;

/**
 * Google+ sign-in for Lock.
 */
public class GooglePlusIdentityProvider implements IdentityProvider {

    public GooglePlusIdentityProvider(Context context) {
    }
}
