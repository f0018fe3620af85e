// Stand-in for the Facebook SDK's FacebookCallback (com.facebook:facebook-login), written from the
// app's callers: the outcome of a sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
