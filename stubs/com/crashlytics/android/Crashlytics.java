// Stand-in for Crashlytics crash reporting (not served by any registry here): only what the app calls.
package com.crashlytics.android;

/** Reports nothing: the user's email is kept in memory. */
public final class Crashlytics {

    private static String userEmail;

    private Crashlytics() {
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
