/*
 * Robolectric tests of the live power screen in MainActivity. They compare its power, hourly cost
 * and month totals with values fetched directly from the server through MeterService. They also
 * check that a 403 on polling clears the session and restarts MainActivity, and that a destroyed
 * screen leaves no polling threads behind. Live values change over time, so the tests first wait
 * for the screen's data and then read the server.
 */
package wenu.com.meter.realtime;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import wenu.apiserver.ApiServer;
import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;
import wenu.com.meter.R;
import wenu.comunicationService.MeterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FragmentRealTimeTest extends AppTestBase {

    @Test
    public void showsLivePowerCostPerHourAndMonthTotals() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView power = (TextView) main.findViewById(R.id.volts_value);
        waitFor(new Condition() {
            public boolean met() {
                // Only digits followed by W count as loaded, not a placeholder.
                return power.getText().toString().matches("\\d+W");
            }
        });

        String token = preferences().getString("token", null);
        JSONObject live = new MeterService().pollMeterData(token, "12");
        JSONObject month = new MeterService().monthsStatsFromMeter(token, "12");
        // Power is rounded to whole watts, so 1234.6 is shown as "1235W". Energy and CO2 below are
        // truncated instead, so 2999 Wh is shown as "2 kWh".
        assertEquals(Math.round(live.getDouble("power")) + "W", power.getText().toString());
        assertEquals(String.format("%.2f $/hr", live.getDouble("money")), text(main, R.id.pullMoney));
        assertEquals((long) (month.getDouble("energy") / 1000) + " kWh", text(main, R.id.thisMonthEnergy));
        assertEquals("CO2: " + (long) (month.getDouble("co2") / 1000) + "kgCO2e", text(main, R.id.thisMonthCO2));
        // The month's money grows while the test runs: within $1 of the server's.
        String price = text(main, R.id.thisMonthPrice);
        // Every non-digit is removed from the price text before it is compared with money divided
        // by 1000.
        assertEquals(month.getDouble("money") / 1000, Double.parseDouble(price.replaceAll("[^0-9]", "")), 1);
    }

    @Test
    public void aPollRefusedWith403LogsOut() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new server knows no session, so the next poll gets a 403.
        restartServer(ApiServer.defaultSeed());
        waitFor(new Condition() {
            public boolean met() {
                return !preferences().getBoolean("hasSession", true);
            }
        });
        assertFalse(preferences().getBoolean("hasSession", true));
        // After the logout, MainActivity must be the next activity started.
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test
    public void aClosedMainScreenStopsPolling() throws Exception {
        signIn(EMAIL, PASSWORD);
        // This first screen is taken through to destroy, so any threads it started must be gone.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The open screen polls the meter and the user's meters: one thread each.
        waitFor(new Condition() {
            public boolean met() {
                // Exactly two threads means the destroyed screen's threads have ended and the open
                // screen's have not been duplicated.
                return appThreads().size() == 2;
            }
        });
        assertEquals(2, appThreads().size());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
