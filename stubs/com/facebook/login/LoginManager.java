// Stand-in for the Facebook SDK's login manager (not served by any registry here): only what the app calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the current access token. */
    public void logOut() {
        // The SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
