// Stand-in for Google Play services' GCM listener service (not served by any registry here): only what the app calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Each start hands the intent's extras to onMessageReceived, as the push host would; the sender
 * is the extra "from".
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // Runs on the main thread here; GCM calls this on a worker thread.
            onMessageReceived(extras.getString("from"), extras);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
