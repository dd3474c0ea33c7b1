// Stand-in for the Facebook SDK's sign-in callback manager (not served by any registry here): only what the app calls.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Nothing is ever pending here: the stand-in LoginButton answers its callback right away on
     * click, so no activity result belongs to Facebook.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
