// Stand-in for the Facebook SDK's sign-in callback (not served by any registry here): only what the app calls.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
