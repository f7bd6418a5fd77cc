/*
 * Plain stand-in for Auth0 Lock v1's Strategies. Auth0 is a sign-in service that can't be reached
 * here, so the real library is not used.
 */
package com.auth0.core;

/**
 * The social connections that an identity provider can be registered for.
 */
public enum Strategies {
    Facebook,
    GooglePlus
}
