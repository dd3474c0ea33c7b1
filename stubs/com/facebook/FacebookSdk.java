// Stand-in for the Facebook SDK's entry point (not served by any registry here): only what the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up in this stand-in. */
    public static void sdkInitialize(Context context) {
    }
}
