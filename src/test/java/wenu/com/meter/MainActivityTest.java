/*
 * Checks MainActivity against the API server replacement. It covers the routing of signed-out and
 * unverified users, the four tabs, both outcomes of the version check, the queued message dialogs,
 * and the fifteen-minute reload of the daily chart. Most tests sign in through the login screen
 * first, because MainActivity reads the stored session as it is created.
 */
package wenu.com.meter;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import wenu.apiserver.ApiServer;
import wenu.com.meter.auth.SessionActivity;
import wenu.com.meter.auth.VerifyCodeActivity;
import wenu.comunicationService.MeterService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchSignedInShowsTheFourScreens() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Estadísticas", tabs.getTabAt(1).getText());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchSendsToSignInOrToVerifyFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored session the activity finishes during setup, and follow asserts that the
        // sign-in screen was the one started.
        assertTrue(main.isFinishing());
        follow(main, SessionActivity.class);

        // An unverified session must go to the code screen instead, so both flags are written
        // directly rather than by signing in.
        preferences().edit().putBoolean("hasSession", true).putBoolean("verified", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        follow(main, VerifyCodeActivity.class);
    }

    @Test
    public void versionCheckWarnsOfANewerVersion() throws Exception {
        signIn(EMAIL, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The test relies on the default seed reporting a newer version that is still allowed,
        // which ends in the toast rather than the dialog.
        waitForToast("Hay una nueva versión disponible");
    }

    @Test
    public void versionNotAllowedClosesTheApp() throws Exception {
        JSONObject seed = ApiServer.defaultSeed();
        // Raising the oldest allowed version to 10 is expected to refuse this build, so
        // versionCallback shows the blocking dialog.
        seed.put("oldestAllowedVersion", 10);
        restartServer(seed);
        signIn(EMAIL, PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing Salir must finish the activity. Idling the looper lets the click's handler run
        // before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void queuedMessagesShowOneDialogEachAndCountDown() throws Exception {
        signIn(EMAIL, PASSWORD);
        // Two queued messages, the second with no text, give two dialogs. Dismissing one lowers
        // messageCount from 2 to 1.
        preferences().edit().putInt("messageCount", 2)
                .putString("messageTitle0", "Corte programado").putString("messageText0", "Mañana de 9 a 12")
                .putString("messageTitle1", "Nueva tarifa").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        first.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, preferences().getInt("messageCount", 0));
    }

    @Test
    public void everyFifteenMinutesTheModelsReload() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final BarChart daily = (BarChart) main.findViewById(R.id.chartDaily);
        // The first data set of the daily chart is summed once before the device is added, for
        // comparison after the reload.
        float before = total(daily);
        assertTrue(before > 0);

        // A second fridge on the meter: its profile adds to every hour so far.
        new MeterService().addDeviceToMeter("Refrigerador 2", "refrigerator",
                preferences().getString("token", null), "12");

        // Advancing the main looper's clock by fifteen minutes is expected to reload the models,
        // so the chart now includes the added fridge's load.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(total(daily) > before);
    }

    private static float total(BarChart chart) {
        float sum = 0;
        // Only the first data set is summed, so the total covers one series.
        for (int i = 0; i < chart.getData().getDataSets().get(0).getEntryCount(); i++) {
            sum += chart.getData().getDataSets().get(0).getEntryForIndex(i).getVal();
        }
        return sum;
    }
}
