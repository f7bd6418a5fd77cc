/*
 * Plain stand-in for Auth0 Lock v1's Lock. Auth0 is a sign-in service that can't be reached here
 * (the served Lock 1.12.1 signs in only through Auth0's hosted service, and its Facebook and
 * Google+ providers are not served), so the real library is not used. Sign-in happens in the plain
 * form of LockActivity.
 */
package com.auth0.lock;

import android.app.Application;

import com.auth0.api.authentication.AuthenticationAPIClient;
import com.auth0.core.Strategies;
import com.auth0.identity.IdentityProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in set-up that the application builds once and LockActivity uses.
 */
public class Lock {

    /** Local broadcast action sent by LockActivity when a user has signed in. */
    public static final String AUTHENTICATION_ACTION = "Lock.Authentication";
    /** Extra of the broadcast holding the UserProfile. */
    public static final String AUTHENTICATION_ACTION_PROFILE_PARAMETER = "profile";
    /** Extra of the broadcast holding the Token. */
    public static final String AUTHENTICATION_ACTION_TOKEN_PARAMETER = "token";

    private final AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient();
    private final Application application;
    private final Map<Strategies, IdentityProvider> identityProviders;
    private final Map<String, Object> authenticationParameters;
    private final boolean closable;
    private final boolean loginAfterSignUp;
    private final boolean useEmail;

    private Lock(Builder builder) {
        application = builder.application;
        identityProviders = builder.identityProviders;
        authenticationParameters = builder.authenticationParameters;
        closable = builder.closable;
        loginAfterSignUp = builder.loginAfterSignUp;
        useEmail = builder.useEmail;
    }

    /**
     * Returns the client that refreshes id tokens.
     */
    public AuthenticationAPIClient getAuthenticationAPIClient() {
        return authenticationAPIClient;
    }

    /**
     * Tells whether the user may close the sign-in form without signing in.
     */
    boolean isClosable() {
        return closable;
    }

    /**
     * Builds a Lock.
     */
    public static class Builder {

        private Application application;
        private final Map<Strategies, IdentityProvider> identityProviders =
                new HashMap<Strategies, IdentityProvider>();
        private Map<String, Object> authenticationParameters = new HashMap<String, Object>();
        private boolean closable;
        private boolean loginAfterSignUp = true;
        private boolean useEmail = true;

        /**
         * Takes the application whose settings the Lock uses.
         */
        public Builder loadFromApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * Registers a social sign-in for a strategy.
         */
        public Builder withIdentityProvider(Strategies strategy, IdentityProvider provider) {
            identityProviders.put(strategy, provider);
            return this;
        }

        /**
         * Sets the parameters sent at sign-in.
         */
        public Builder authenticationParameters(Map<String, Object> parameters) {
            authenticationParameters = parameters;
            return this;
        }

        /**
         * Sets whether Back closes the sign-in form.
         */
        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        /**
         * Sets whether a new user is signed in right after signing up.
         */
        public Builder loginAfterSignUp(boolean loginAfterSignUp) {
            this.loginAfterSignUp = loginAfterSignUp;
            return this;
        }

        /**
         * Sets whether the form asks for an email rather than a user name.
         */
        public Builder useEmail(boolean useEmail) {
            this.useEmail = useEmail;
            return this;
        }

        /**
         * Returns the Lock.
         */
        public Lock build() {
            return new Lock(this);
        }
    }
}
