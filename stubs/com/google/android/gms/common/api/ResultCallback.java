// Stand-in for Google Play services' result callback (not served by any registry here): only what the app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
