// Stand-in for the Google Analytics tracker (not served by any registry here): only what the app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/** Sends nothing. */
public class Tracker {

    public void send(Map<String, String> hit) {
    }
}
