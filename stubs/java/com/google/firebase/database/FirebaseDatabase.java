package com.google.firebase.database;

/**
 * Small working replacement of Firebase's FirebaseDatabase (Firebase's database is not served).
 * The data live in the stub server's JSON tree, reached at the base URL in the system property
 * pulse.server (default http://127.0.0.1:8089); there is no local cache, so every read asks the
 * server, and listeners learn of changes from the server's change feed, whoever made them.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Connection connection = new Connection();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** A reference to the node at the slash-separated path. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Connection.normalize(path));
    }

    /**
     * Accepted and ignored: nothing is kept on the device here, every read goes to the stub
     * server.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Resumes talking to the server. The connection here is never taken offline (no goOffline),
     * so listeners keep following the change feed and there is nothing to resume.
     */
    public void goOnline() {
    }
}
