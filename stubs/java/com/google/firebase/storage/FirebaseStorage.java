package com.google.firebase.storage;

/**
 * Small working replacement of FirebaseStorage (Firebase storage is not served): objects are kept
 * by the stub server, at the base URL in the system property pulse.server, under
 * /__storage/<object path>. The bucket of a gs:// URL names no separate store here.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** A reference from a gs://bucket/path URL. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage URL must start with gs://");
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
