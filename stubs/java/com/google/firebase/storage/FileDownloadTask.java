package com.google.firebase.storage;

/**
 * Small working replacement of Firebase storage's FileDownloadTask (Firebase storage is not
 * served): the download of an object from the stub server into a file; it succeeds once the file
 * is written.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /** The state of a finished download. */
    public class TaskSnapshot {
    }
}
