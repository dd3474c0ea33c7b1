// Stand-in for Crashlytics crash reporting (not served by any registry here): only what the app calls.
package com.crashlytics.android;

/** Reports nothing. */
public final class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Drops the email, which real Crashlytics attaches to reports.
     */
    public static void setUserEmail(String email) {
    }
}
