/*
 * Plain stand-in for the Facebook SDK's FacebookException. Facebook is a sign-in service that
 * can't be reached here, so the real library is not used.
 */
package com.facebook;

/**
 * A Facebook operation that failed.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
