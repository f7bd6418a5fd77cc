/*
 * Plain stand-in for Firebase Auth's AuthResult. Firebase Auth is a sign-in service that is not
 * served as a support-library build, so the real library is not used.
 */
package com.google.firebase.auth;

/**
 * The result of a successful sign-in.
 */
public interface AuthResult {

    /**
     * Returns the user who signed in.
     */
    FirebaseUser getUser();
}
