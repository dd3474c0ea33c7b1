/*
 * Checks that PushReceiver, started as a service with a push intent, posts exactly one
 * notification carrying the message text. The test then checks that sending the notification's
 * content intent starts MainActivity.
 */
package wenu.com.meter.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends AppTestBase {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PushReceiver.class)
                .putExtra("from", "4471").putExtra("message", "Tu consumo subió 20% esta semana");
        // The service is created and given one start command with no flags and start id 1,
        // carrying the push extras.
        Robolectric.buildService(PushReceiver.class, push).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Tu consumo subió 20% esta semana", shadowOf(shown.get(0)).getContentText());

        shown.get(0).contentIntent.send();
        // The pending intent's activity start is recorded only once the main looper has run.
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
