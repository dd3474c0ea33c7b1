// Stand-in for Google Play services' sign-in calls (not served by any registry here): only what the app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in screen's answer is read from the result intent's extras "idToken" and "email";
 * sign-in succeeds only when an id token is there.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";

    /**
     * Ignores the client, unlike Play services, whose intent carries the client's sign-in options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(4, "No id token in the sign-in result"));
        }
        GoogleSignInAccount account =
                new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status(0, "Signed in"));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0, "Signed out"));
    }
}
