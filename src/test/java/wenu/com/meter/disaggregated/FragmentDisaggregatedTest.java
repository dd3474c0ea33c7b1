/*
 * Robolectric tests of the appliance breakdown screen. They sign in, open MainActivity and compare
 * its pie chart slices and appliance cards with the disaggregated data the server returns, either
 * fetched live or served as the fixed APPLIANCES body through showFixed. Periods are changed
 * through pickPeriod, which opens the date card's list dialog. The tests then check the date label
 * and the bounds of the request that follows. Waiting uses the base class's waitFor polling,
 * because the screen loads its data off the main thread.
 */
package wenu.com.meter.disaggregated;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import cn.pedant.SweetAlert.SweetAlertDialog;
import wenu.com.meter.AppTestBase;
import wenu.com.meter.MainActivity;
import wenu.com.meter.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentDisaggregatedTest extends AppTestBase {

    @Test
    public void slicesAndCardsPerApplianceHintsAndAnotherPeriod() throws Exception {
        signIn(EMAIL, PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PieChart chart = (PieChart) main.findViewById(R.id.chart);
        waitFor(new Condition() {
            public boolean met() {
                return chart.getData() != null;
            }
        });

        // Today's appliances over 5 % as the server reports them, in its order.
        Calendar today = midnight(0);
        List<JSONObject> shown = new ArrayList<>();
        // Asks the server for the same window the screen shows on start, from today's midnight to
        // tomorrow's, as epoch milliseconds, with the signed-in token in the query.
        JSONObject appliances = new JSONObject(get(server.url() + "/api/v1/meter/12/disaggregated/"
                + today.getTimeInMillis() + "/" + midnight(1).getTimeInMillis() + "?token=" + token()))
                .getJSONObject("disaggregated");
        for (Iterator<String> types = appliances.keys(); types.hasNext(); ) {
            JSONObject appliance = appliances.getJSONObject(types.next());
            // Both rules must hold: the percentage must be strictly over 5 and the energy
            // non-zero. With APPLIANCES, the oven (40 %, energy 0) and stand-by (4 %) are dropped,
            // so only 2 of the 4 appliances stay.
            if (appliance.getDouble("percentage") > 5 && appliance.getDouble("costEnergy") != 0) {
                shown.add(appliance);
            }
        }
        PieDataSet slices = chart.getData().getDataSet();
        assertEquals(shown.size(), slices.getEntryCount());
        // This assumes the chart keeps the key order of the server's JSON. The tolerance of 0.5
        // allows for a percentage rounded by the screen.
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(shown.get(i).getDouble("percentage"), slices.getEntryForIndex(i).getVal(), 0.5);
        }
        List<ExpandableView> cards = cards(main);
        assertEquals(shown.size(), cards.size());

        // Only the first card is opened, and its first hint is expected in the card's hint line.
        // This needs the live data's first shown appliance to have at least one hint, or
        // getJSONObject(0) throws.
        ExpandableView card = cards.get(0);
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.toogle_view).getVisibility());
        JSONObject hint = shown.get(0).getJSONArray("hints").getJSONObject(0);
        assertEquals(hint.getString("hint"), ((TextView) card.findViewById(R.id.hint)).getText().toString());
        card.findViewById(R.id.hint_button).performClick();
        // The hint button must open a SweetAlertDialog, and the hint's long description is read
        // from that library's content text view.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(hint.getString("hintDescription"),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        dialog.dismiss();

        final TextView dateText = (TextView) main.findViewById(R.id.date_text);
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
        // On start both ends of the label are today, joined by " - " in d/M/yyyy form.
        assertEquals(format.format(today.getTime()) + " - " + format.format(today.getTime()), dateText.getText().toString());
        pickPeriod(main, 1); // Semana Anterior
        // The expected label runs from midnight seven days back to today. The label changes only
        // after the new data arrives, hence the wait.
        final String lastWeek = format.format(midnight(-7).getTime()) + " - " + format.format(today.getTime());
        waitFor(new Condition() {
            public boolean met() {
                return lastWeek.equals(dateText.getText().toString());
            }
        });
        assertEquals(lastWeek, dateText.getText().toString());
    }

    @Test
    public void aPeriodIsAskedFromMidnightToMidnightAfterItsLastDay() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = showFixed(APPLIANCES);
        // Clearing the base class's record of the last request makes the loop below wait for the
        // period's request, not an earlier poll.
        lastRequest = null;
        pickPeriod(main, 0); // Mes Anterior
        // Only the period's request can come while the main looper (and its polling) stands still.
        for (int i = 0; i < 200 && lastRequest == null; i++) {
            Thread.sleep(50);
        }
        Calendar monthAgo = midnight(0);
        // Calendar.MONTH subtraction keeps the day of month where it can. The lower bound is one
        // calendar month before today's midnight, not a fixed 30 days.
        monthAgo.add(Calendar.MONTH, -1);
        // The milliseconds of the moment stay in both bounds: compared to the second.
        String[] range = lastRequest.replaceAll(".*/disaggregated/|\\?.*", "").split("/");
        assertEquals(monthAgo.getTimeInMillis() / 1000, Long.parseLong(range[0]) / 1000);
        assertEquals(midnight(1).getTimeInMillis() / 1000, Long.parseLong(range[1]) / 1000);
    }

    @Test
    public void appliancesWithoutEnergyOrUnder5PercentGetNoCardNorSlice() throws Exception {
        signIn(EMAIL, PASSWORD);
        MainActivity main = showFixed(APPLIANCES);
        List<String> titles = new ArrayList<>();
        for (ExpandableView card : cards(main)) {
            titles.add(((TextView) card.findViewById(R.id.txtvTypeEnergyElement)).getText().toString());
        }
        assertEquals("[Refrigerador, Iluminación]", titles.toString());
        PieDataSet slices = ((PieChart) main.findViewById(R.id.chart)).getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        // The second slice is lighting at its 6 %. The 89 % refrigerator comes first because it
        // comes first in the body.
        assertEquals(6, slices.getEntryForIndex(1).getVal(), 0);
        // Each slice in the colour of its appliance's card.
        for (int i = 0; i < 2; i++) {
            // Each card's first child under progress_bar_holder is its progress bar. Its progress
            // colour must equal the colour of the slice at the same index.
            ViewGroup bar = (ViewGroup) cards(main).get(i).findViewById(R.id.progress_bar_holder);
            assertEquals(((RoundCornerProgressBar) bar.getChildAt(0)).getProgressColor(), slices.getColor(i));
        }
    }

    /** The oven used nothing; stand-by is under 5 % and comes before lighting. */
    private static final String APPLIANCES = "{\"success\":true,\"totalEnergy\":2000,\"totalMoney\":280000,\"disaggregated\":{"
            + "\"refrigerator\":{\"percentage\":89,\"costMoney\":249200,\"costEnergy\":1780,\"hints\":[]},"
            + "\"oven\":{\"percentage\":40,\"costMoney\":0,\"costEnergy\":0,\"hints\":[]},"
            + "\"stand_by\":{\"percentage\":4,\"costMoney\":14000,\"costEnergy\":100,\"hints\":[]},"
            + "\"lightning\":{\"percentage\":6,\"costMoney\":16800,\"costEnergy\":120,\"hints\":[]}}}";

    /**
     * Makes the fake server answer every request with this status and body. It then waits until
     * the screen has built at least one card, so the callers can read cards and the chart at once.
     */
    private MainActivity showFixed(String body) throws Exception {
        serveFixed(200, body);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return cards(main).size() > 0;
            }
        });
        return main;
    }

    /**
     * Opens the period list from the date card and clicks the row at this position. The row view
     * comes from the list's own adapter so the click has a real view, with the position also used
     * as the row id.
     */
    private static void pickPeriod(MainActivity main, int item) {
        main.findViewById(R.id.date_card).performClick();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        periods.performItemClick(periods.getAdapter().getView(item, null, periods), item, item);
    }

    /**
     * Only direct children of R.id.layout that are ExpandableView count, in layout order. Other
     * views in that layout are skipped, so the result is empty before the data arrives.
     */
    private static List<ExpandableView> cards(MainActivity main) {
        List<ExpandableView> cards = new ArrayList<>();
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ExpandableView) {
                cards.add((ExpandableView) layout.getChildAt(i));
            }
        }
        return cards;
    }

    /** Midnight that starts the day the given number of days from today. */
    private static Calendar midnight(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The session token stored at sign-in, or null if none is stored.
     */
    private static String token() {
        return preferences().getString("token", null);
    }

    /**
     * The "\A" delimiter makes the whole response body a single token, so one next() call reads it
     * all.
     */
    private static String get(String url) throws Exception {
        Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        return scanner.next();
    }
}
