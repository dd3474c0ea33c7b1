/*
 * Turns each push message received through Google Cloud Messaging into a system notification. The
 * notification has a fixed title, and the body comes from the message's "message" extra. Tapping
 * it opens MainActivity on top of that activity's declared parent stack. A fixed notification id
 * means a new message replaces the one already shown.
 */
package wenu.com.meter.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import wenu.com.meter.MainActivity;
import wenu.com.meter.R;

public class PushReceiver extends GcmListenerService {

    private static final String TAG = "PushReceiver";

    /* Override que maneja el envio de notificacion */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "From: " + from);
        System.out.println("datos recibidos " + data.toString());

        // Bundle.getString returns null when "message" is absent, and then the notification has no
        // body text. BigTextStyle shows the full text when the notification is expanded.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo_black)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                        .setContentTitle("Wenu")
                        .setContentText(data.getString("message"));

        Intent resultIntent = new Intent(this, MainActivity.class);

        // With the parent stack built here, Back from the opened MainActivity goes through its
        // declared parents instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time,
        // updating its extras instead of creating a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 is the same for every message, so only the latest notification stays visible.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
