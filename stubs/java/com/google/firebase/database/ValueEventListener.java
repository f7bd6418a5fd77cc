package com.google.firebase.database;

/**
 * Small working replacement of Firebase's ValueEventListener (Firebase's database is not served):
 * receives the value at a reference, and each later change of it, on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
