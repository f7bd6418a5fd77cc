/*
 * Plain stand-in for Firebase Auth's FirebaseUser. Firebase Auth is a sign-in service that is not
 * served as a support-library build, so the real library is not used.
 */
package com.google.firebase.auth;

/**
 * The user signed in to Firebase.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /**
     * Returns the user's id (the organizer's account id that the stub server issued the custom
     * token for).
     */
    public String getUid() {
        return uid;
    }
}
