// Stand-in for Google Play services' call status (not served by any registry here): only what the app calls.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;
    private final String statusMessage;

    /** A status code of 0 means success. */
    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        // Play services also counts negative codes as success.
        return statusCode == 0;
    }
}
