/*
 * Robolectric tests of the statistics charts and the monthly comparison message in MainActivity.
 * The first test restores the screen from saved state and checks that each bar chart holds the
 * server's current and past series in kWh. It then rebuilds the message from the server's month
 * figures. The other tests serve fixed bodies: one checks the message for a rise and a fall, and
 * one checks how many zero points a past series may have and still be drawn.
 */
package wenu.com.meter.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;
import wenu.com.meter.R;
import wenu.comunicationService.MeterService;

import static org.junit.Assert.assertEquals;

public class FragmentStatisticsTest extends AppTestBase {

    @Test
    public void chartsHoldTheServerSeriesAndTheMonthlyMessageItsComparison() throws Exception {
        signIn(EMAIL, PASSWORD);
        // The screens come back from the state kept when the app's process was ended.
        Bundle state = new Bundle();
        // The saved state is passed through throughParcel before the new activity is set up from
        // it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().saveInstanceState(state).stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(throughParcel(state)).get();

        String token = preferences().getString("token", null);
        MeterService meterService = new MeterService();
        assertSeries(meterService.statsForMeter(token, "12", "daily"), main, R.id.chartDaily);
        assertSeries(meterService.statsForMeter(token, "12", "weekly"), main, R.id.chartWeekly);
        assertSeries(meterService.statsForMeter(token, "12", "monthly"), main, R.id.chartMonthly);

        // This month so far against last month up to the same day and hour.
        Calendar now = Calendar.getInstance();
        Calendar monthStart = (Calendar) now.clone();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        monthStart.set(Calendar.SECOND, 0);
        Calendar aMonthAgo = (Calendar) now.clone();
        aMonthAgo.add(Calendar.MONTH, -1);
        Calendar lastMonthStart = (Calendar) monthStart.clone();
        lastMonthStart.add(Calendar.MONTH, -1);
        JSONArray dates = new JSONArray();
        // The bounds are this month and last month up to the same moment, each sent as its epoch
        // milliseconds times 1000.
        for (Calendar date : new Calendar[] {lastMonthStart, aMonthAgo, monthStart, now}) {
            dates.put(date.getTimeInMillis() * 1000);
        }
        JSONArray months = meterService.dailyStatsFromMeter(token, "12", dates).getJSONArray("data");
        // The share is 100 minus this month's energy as a percentage of last month's, so it is
        // negative when use grew. Entries 0 and 2 hold last month and this month.
        double percentage = 100 - 100 * months.getJSONObject(2).getDouble("energy") / months.getJSONObject(0).getDouble("energy");
        // The CO2 difference is converted from grams to kilograms. The expected message shows the
        // negated share to two decimals and the CO2 to one decimal.
        double co2 = (months.getJSONObject(2).getDouble("co2") - months.getJSONObject(0).getDouble("co2")) / 1000;

        // The seed's "Termo baño" was plugged in 5 days ago: this month so far holds more.
        TextView message = (TextView) main.findViewById(R.id.friendly_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Has aumentado tu consumo con respecto al mes pasado en un " + String.format("%.2f", -percentage)
                + "% equivalente a " + String.format("%.1f", co2) + " kilogramos de CO2eq", message.getText().toString());
    }

    @Test
    public void monthlyMessageTellsAnIncreaseOrAReduction() throws Exception {
        signIn(EMAIL, PASSWORD);
        // Last month is 10000 Wh and 4100 g. 12500 Wh gives 100 - 125 = -25, shown as 25.00 %, and
        // (5125 - 4100) / 1000 gives 1.025, shown as 1.0.
        assertEquals("Has aumentado tu consumo con respecto al mes pasado en un 25.00% equivalente a 1.0 kilogramos de CO2eq",
                monthlyMessage(12500, 5125));
        // 8000 Wh gives 100 - 80 = 20, a reduction. (3280 - 4100) / 1000 gives -0.82, which is
        // shown as 0.8 without its sign.
        assertEquals("Felicidades! Has reducido tu consumo con respecto al mes pasado en un 20.00% equivalente a 0.8 kilogramos de CO2eq",
                monthlyMessage(8000, 3280));
    }

    @Test
    public void pastSeriesAreDrawnWithUpTo21ZerosADayAnd25AMonth() throws Exception {
        signIn(EMAIL, PASSWORD);
        // With up to 21 zero points the daily chart still draws the past series. At 22 it drops
        // it, and the monthly chart keeps it until 26.
        assertEquals("daily 2, monthly 2", pastSeriesDrawn(21));
        assertEquals("daily 1, monthly 2", pastSeriesDrawn(22));
        assertEquals("daily 1, monthly 2", pastSeriesDrawn(25));
        assertEquals("daily 1, monthly 1", pastSeriesDrawn(26));
    }

    /** The message for last month 10000 Wh and 4100 g CO2 against this month's values. */
    private String monthlyMessage(int energy, int co2) throws Exception {
        // Entry 1, all zeros, sits between last month (entry 0) and this month (entry 2).
        serveFixed(200, "{\"success\":true,\"data\":[{\"energy\":10000,\"co2\":4100},{\"energy\":0,\"co2\":0},"
                + "{\"energy\":" + energy + ",\"co2\":" + co2 + "}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = (TextView) main.findViewById(R.id.friendly_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        return message.getText().toString();
    }

    /** The data sets of the daily and monthly charts when every past series has 31 points, so many 0. */
    private String pastSeriesDrawn(int zeros) throws Exception {
        StringBuilder past = new StringBuilder();
        for (int i = 0; i < 31; i++) {
            // The first `zeros` points are 0 and the rest 1500, out of 31.
            past.append(i == 0 ? "" : ",").append("{\"energy\":").append(i < zeros ? 0 : 1500).append("}");
        }
        // Every request gets this same body, so each chart gets one current point and the 31 past
        // points.
        serveFixed(200, "{\"success\":true,\"data\":{\"current\":[{\"energy\":1000}],\"prev\":[" + past + "]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return "daily " + chart(main, R.id.chartDaily).getData().getDataSets().size()
                + ", monthly " + chart(main, R.id.chartMonthly).getData().getDataSets().size();
    }

    /** Current series first, then the past one, in kWh. */
    private static void assertSeries(JSONObject stats, MainActivity main, int chartId) throws Exception {
        // The chart must have exactly two data sets, current at index 0 and past at index 1. Each
        // point's Wh value divided by 1000 must match within 0.01 kWh.
        JSONObject data = stats.getJSONObject("data");
        BarChart chart = chart(main, chartId);
        assertEquals(2, chart.getData().getDataSets().size());
        String[] series = {"current", "prev"};
        for (int s = 0; s < 2; s++) {
            JSONArray expected = data.getJSONArray(series[s]);
            IBarDataSet shown = chart.getData().getDataSets().get(s);
            assertEquals(expected.length(), shown.getEntryCount());
            for (int i = 0; i < expected.length(); i++) {
                // The hour in progress grows while the test runs.
                assertEquals(expected.getJSONObject(i).getDouble("energy") / 1000, shown.getEntryForIndex(i).getVal(), 0.01);
            }
        }
    }

    private static BarChart chart(MainActivity main, int id) {
        return (BarChart) main.findViewById(id);
    }
}
