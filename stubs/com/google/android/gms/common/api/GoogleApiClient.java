// Stand-in for Google Play services' API client (not served by any registry here): only what the app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/** Connects to nothing; it only exists so the sign-in calls have a client to take. */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignored; Play services ties the connection to the activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity activity,
                                        OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
