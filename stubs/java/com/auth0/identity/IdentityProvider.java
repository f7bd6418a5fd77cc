/*
 * Plain stand-in for Auth0 Lock v1's IdentityProvider. Auth0 and the social networks behind it
 * are sign-in services that can't be reached here, so the real library is not used.
 */
package com.auth0.identity;

/**
 * A social sign-in that Lock can offer beside its own form. The stand-in's form signs in by email
 * only, so a provider is only registered, never started.
 */
public interface IdentityProvider {
}
