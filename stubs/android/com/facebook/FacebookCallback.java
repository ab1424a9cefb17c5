// Stand-in for the Facebook SDK (a sign-in service), which is not served here: the outcome of a
// login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
