// Stand-in for Google Play services' pending result (not served by any registry here): only what the app calls.
package com.google.android.gms.common.api;

/** Already holds its result and hands it to the callback at once. */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
