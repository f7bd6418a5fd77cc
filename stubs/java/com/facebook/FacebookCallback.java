/*
 * Plain stand-in for the Facebook SDK's FacebookCallback. Facebook is a sign-in service that can't
 * be reached here, so the real library is not used.
 */
package com.facebook;

/**
 * Told how a Facebook operation ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
