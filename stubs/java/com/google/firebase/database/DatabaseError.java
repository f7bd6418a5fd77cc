package com.google.firebase.database;

/**
 * Small working replacement of Firebase's DatabaseError (Firebase's database is not served): why
 * a listener was cancelled. NETWORK_ERROR when the stub server could not be reached,
 * PERMISSION_DENIED when it refused the read.
 */
public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;
    public static final int NETWORK_ERROR = -24;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
