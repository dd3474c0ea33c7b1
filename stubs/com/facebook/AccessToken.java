// Stand-in for the Facebook SDK's access token (not served by any registry here): only what the app and tests call.
package com.facebook;

public class AccessToken {

    /**
     * Null until set; the SDK restores a saved one.
     */
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
