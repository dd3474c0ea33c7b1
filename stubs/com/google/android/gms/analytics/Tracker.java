// Stand-in for the Google Analytics tracker (not served by any registry here): only what the app calls.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sends nothing: the hits are kept in memory, in the order sent. */
public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
