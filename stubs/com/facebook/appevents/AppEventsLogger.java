// Stand-in for the Facebook SDK's app events logger (not served by any registry here): only what the app calls.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** Logs nothing in this stand-in. */
    public static void activateApp(Context context) {
    }
}
