/*
 * Plain stand-in for Auth0's Facebook identity provider (not served, and Facebook sign-in can't be
 * reached here). It is registered with Lock and never started.
 */
package com.auth0.facebook;

import android.content.Context;

import com.auth0.identity.IdentityProvider;

/**
 * Facebook sign-in for Lock.
 */
public class FacebookIdentityProvider implements IdentityProvider {

    public FacebookIdentityProvider(Context context) {
    }
}
