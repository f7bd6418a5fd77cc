package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

/**
 * Small working replacement of Firebase's DatabaseReference (Firebase's database is not served):
 * a path in the stub server's tree that can be written and listened to. Writes go to the server
 * in the order made; listeners are called on the main thread.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The reference to a child path below this one. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Connection.normalize(path + "/" + pathString));
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes the value here, replacing what was there: null deletes; a bean is written as its
     * public fields and getters, lists and maps as nested nodes.
     */
    public Task<Void> setValue(Object value) {
        return database.connection.write("PUT", path, new Gson().toJson(Mapper.toPlain(value)));
    }

    /** Deletes the node. */
    public Task<Void> removeValue() {
        return database.connection.write("DELETE", path, null);
    }

    /** Calls the listener with the current value and again after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.connection.listen(path, listener, false);
        return listener;
    }

    /** Calls the listener once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.connection.listen(path, listener, true);
    }

    /** Stops calling the listener for this path. */
    public void removeEventListener(ValueEventListener listener) {
        database.connection.unlisten(path, listener);
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
