// Stand-in for Google Play services' connection result (not served by any registry here): only what the app calls.
package com.google.android.gms.common;

/** This stand-in never fails to connect, so it carries nothing. */
public class ConnectionResult {
}
