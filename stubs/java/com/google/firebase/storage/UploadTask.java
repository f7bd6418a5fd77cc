package com.google.firebase.storage;

/**
 * Small working replacement of Firebase storage's UploadTask (Firebase storage is not served):
 * the upload of bytes to the stub server; it succeeds once the server has stored them.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /** The state of a finished upload. */
    public class TaskSnapshot {
    }
}
