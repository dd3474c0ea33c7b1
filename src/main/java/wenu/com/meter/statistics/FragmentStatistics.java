/*
 * Shows a user's energy use as three bar charts and a sentence comparing this month's use with
 * last month's. The fragment and a StatisticsModel observe each other: the model calls update()
 * when its data changes, and update() reads the model to set up the screen. A progress bar is
 * shown until the model is ready, then the charts are drawn. Each chart puts the current period in
 * light blue and, when the model allows it, the previous period in grey. Screen work needs the
 * view from onCreateView, so update() does nothing until that view exists and the fragment has a
 * context.
 */
package wenu.com.meter.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;

import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.com.meter.R;

public class FragmentStatistics extends Fragment implements Observer{

    /**
     * Set in onCreateView. Each draw and wait method finds its widgets through it, and update()
     * and the wait methods do nothing while it is null.
     */
    private View view;
    private ArrayList<String> xDailyVals;
    private ArrayList<String> xMonthlyVals;
    private ArrayList<String> xYearlyVals;
    /**
     * Shared by the three y-axis formatters. It has no minimum integer digits, so 0.5 would print
     * as ".5".
     */
    private DecimalFormat df = new DecimalFormat(".##");

    /**
     * Made once in onCreate and kept while the instance is retained. Every screen update reads
     * from it.
     */
    private StatisticsModel statisticsModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance is kept across configuration changes, so the model and its data stay
        // in memory and are not built again.
        setRetainInstance(true);

        if (savedInstanceState != null && savedInstanceState.get("statisticsModel") != null) {
            // The model is taken back from the saved state, so its observer has to be pointed at
            // this new fragment before it is asked to notify. The state holds none after the
            // process was ended, so a new model is made then.
            statisticsModel = (StatisticsModel) savedInstanceState.get("statisticsModel");
            statisticsModel.setObserver(this);
            statisticsModel.updateObserverOnReady();
        } else {
            statisticsModel = new StatisticsModel(this, getContext());
            // At this point onCreateView has not run, so view is still null and checkWait changes
            // nothing on screen. The call only logs.
            checkWait();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view must be assigned before the next two calls, because update() and the wait
        // methods skip all work while it is null.
        view = inflater.inflate(R.layout.fragment_statistics, container, false);

        checkWait();
        // If the model is already ready, the update it triggers can draw the charts now that the
        // layout exists.
        statisticsModel.updateObserverOnReady();

        return view;

    }

    private void drawChart(){
        drawDailyChart();
        drawWeeklyChart();
        drawMonthlyChart();
    }

    /**
     * Plots today against yesterday at one bar per label, under 24 labels from "01" to "24". Entry
     * i of each model list gets x-index i, so it sits above label i. An empty list gives a series
     * with no bars.
     */
    private void drawDailyChart(){

        initXDailyVals();
        BarChart chart = (BarChart) view.findViewById(R.id.chartDaily);

        chart.setDrawBorders(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextSize(6f);
        // Zero means no labels are skipped, so all 24 hour labels are shown even at the small 6f
        // text size.
        chart.getXAxis().setLabelsToSkip(0);
        chart.getAxisRight().setDrawLabels(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Values of 1 or more are shown as kWh; smaller ones are multiplied by 1000 and
                // shown as Wh. For example, 2.5 gives "2.5 kWh" and 0.25 gives "250 Wh".
                return value >= 1? df.format(value) + " kWh" : df.format(value*1000) + " Wh";
            }
        });

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();

        ArrayList<Double> modelDataNow = statisticsModel.getArrayListDailyNow();
        ArrayList<Double> modelDataPast = statisticsModel.getArrayListDailyPast();

        int count = 0;
        for (Double mDouble: modelDataNow) {
            yVals1.add(new BarEntry(mDouble.floatValue(), count++));
        }

        count = 0;
        for (Double mDouble: modelDataPast) {
            yVals2.add(new BarEntry(mDouble.floatValue(), count++));
        }

        BarDataSet chartDataSet = new BarDataSet(yVals1, "Hoy");
        BarDataSet chartDataSet2 = new BarDataSet(yVals2, "Ayer");

        chartDataSet.setColor(Color.rgb(164, 228, 251));
        chartDataSet2.setColor(Color.rgb(108, 108, 108));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(chartDataSet);

        // Today's series is always added. Yesterday's is added only when the model says it should
        // be drawn.
        if (statisticsModel.shouldDrawPastDay())
            dataSets.add(chartDataSet2);

        BarData data = new BarData(xDailyVals, dataSets);
        data.setDrawValues(false);

        chart.setData(data);
        // Touch is off so the static chart cannot be zoomed or dragged. invalidate() then redraws
        // it with the new data.
        chart.setTouchEnabled(false);
        chart.invalidate();

    }

    /**
     * Works the same way as the daily chart, with seven day abbreviations as the x labels. The
     * chart is made visible here before it is filled.
     */
    private void drawWeeklyChart(){

        initXMonthlyVals();
        BarChart chart = (BarChart) view.findViewById(R.id.chartWeekly);

        chart.setVisibility(View.VISIBLE);
        chart.setDrawBorders(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextSize(6f);
        chart.getAxisRight().setDrawLabels(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return value >= 1? df.format(value) + " kWh" : df.format(value*1000) + " Wh";
            }
        });

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

        ArrayList<Double> modelDataNow = statisticsModel.getArrayListWeeklyNow();
        ArrayList<Double> modelDataPast = statisticsModel.getArrayListWeeklyPast();

        String[] daysOfWeek = new String[] {"Lun.","Mar.","Mi\u00e9.","Jue.","Vie.","S\u00e1b","Dom."};

        int count = 0;
        for (Double mDouble: modelDataNow) {
            yVals1.add(new BarEntry(mDouble.floatValue(), count++));
        }

        count = 0;
        for (Double mDouble: modelDataPast) {
            yVals2.add(new BarEntry(mDouble.floatValue(), count++));
        }

        BarDataSet chartDataSet = new BarDataSet(yVals1, "Semana Actual");
        BarDataSet chartDataSet2 = new BarDataSet(yVals2, "Semana Anterior");

        chartDataSet.setColor(Color.rgb(164, 228, 251));
        chartDataSet2.setColor(Color.rgb(108, 108, 108));

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        dataSets.add(chartDataSet);

        if (statisticsModel.shouldDrawPastMonth())
            dataSets.add(chartDataSet2);

        // Bars are matched to these seven labels by index, from 0 for "Lun." to 6 for "Dom.".
        BarData data = new BarData(daysOfWeek, dataSets);
        data.setDrawValues(false);

        chart.setTouchEnabled(false);
        chart.setData(data);
        chart.invalidate();

    }

    /**
     * Plots this month against last month over the labels "1" to "31". The previous month's series
     * is shown only when shouldDrawPastMonth() is true.
     */
    private void drawMonthlyChart(){

        initXMonthlyVals();
        BarChart chart = (BarChart) view.findViewById(R.id.chartMonthly);
        chart.setVisibility(View.VISIBLE);

        chart.setDrawBorders(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextSize(6f);
        chart.getAxisRight().setDrawLabels(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return value >= 1? df.format(value) + " kWh" : df.format(value*1000) + " Wh";
            }
        });

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();

        ArrayList<Double> modelDataNow = statisticsModel.getArrayListMonthlyNow();
        ArrayList<Double> modelDataPast = statisticsModel.getArrayListMonthlyPast();

        int count = 0;
        for (Double mDouble: modelDataNow) {
            yVals1.add(new BarEntry(mDouble.floatValue(), count++));
        }

        count = 0;
        for (Double mDouble: modelDataPast) {
            yVals2.add(new BarEntry(mDouble.floatValue(), count++));
        }

        BarDataSet chartDataSet = new BarDataSet(yVals1, "Mes Actual");
        BarDataSet chartDataSet2 = new BarDataSet(yVals2, "Mes Pasado");

        chartDataSet.setColor(Color.rgb(164, 228, 251));
        chartDataSet2.setColor(Color.rgb(108, 108, 108));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(chartDataSet);

        if (statisticsModel.shouldDrawPastMonth())
            dataSets.add(chartDataSet2);

        BarData data = new BarData(xMonthlyVals, dataSets);

        data.setDrawValues(false);

        chart.setTouchEnabled(false);
        chart.setData(data);
        chart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the model from the shared updater's listeners, so it gets no more updates once
        // the fragment is gone.
        ModelUpdaterSingleton.getInstance(getContext()).unregisterListener(statisticsModel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void update(int what) {

        // The model can call back before the layout exists or after the fragment is detached. Both
        // cases are skipped here.
        if (view != null && getContext() != null) {
            checkWait();

            TextView friendlyMessage = (TextView) view.findViewById(R.id.friendly_message);

            // The message is shown only when the monthly data is ready and the percentage is a
            // real number. A NaN value, such as one from a zero baseline, hides the message.
            if (statisticsModel.isMonthlyStatisticsReady() && !Float.isNaN(statisticsModel.getPercentageDiffMonthly())) {

                friendlyMessage.setVisibility(View.VISIBLE);
                String friendlyMessageString = "";

                // A non-negative percentage counts as a reduction. For example, 12.345 gives
                // "12.35%" and a CO2 difference of -3.46 gives "3.5". Both use the default locale,
                // so the decimal sign may be a comma.
                if (statisticsModel.getPercentageDiffMonthly() >= 0f && statisticsModel.getPercentageDiffMonthly() != 100) {

                    friendlyMessageString = "Felicidades! Has reducido tu consumo con respecto al mes pasado en un " +
                            "<b>" + String.format("%.2f", statisticsModel.getPercentageDiffMonthly()) + "%</b>" + " equivalente a " +
                            "<b>" + String.format("%.1f", Math.abs(statisticsModel.getCo2DiffMonthly())) + "</b> kilogramos de CO2eq";

                    friendlyMessage.setText(Html.fromHtml(friendlyMessageString));
                }
                else if (statisticsModel.getPercentageDiffMonthly() < 0f){

                    // A negative percentage counts as an increase. Math.abs turns -8.5 into
                    // "8.50%", so the sentence carries no minus sign.
                    friendlyMessageString = "Has aumentado tu consumo con respecto al mes pasado en un " +
                            "<b>" + String.format("%.2f", Math.abs(statisticsModel.getPercentageDiffMonthly())) + "%</b>" + " equivalente a " +
                            "<b>" + String.format("%.1f", Math.abs(statisticsModel.getCo2DiffMonthly())) + "</b> kilogramos de CO2eq";

                }

                // Html.fromHtml turns the <b> tags into bold text in the TextView.
                friendlyMessage.setText(Html.fromHtml(friendlyMessageString));


            }
            else
                friendlyMessage.setVisibility(View.GONE);


            // Charts are drawn only when the whole model is ready. The message above depends only
            // on the monthly data being ready.
            if (statisticsModel.isReady()) {
                Log.i("FragmentStatistics", "statistic model ready");
                drawChart();
            }

        }

    }

    /**
     * A new list is built on each daily draw. It must hold exactly 24 labels to line up with the
     * hourly bar indices.
     */
    private void initXDailyVals(){

        xDailyVals = new ArrayList<>();
        xDailyVals.add("01");
        xDailyVals.add("02");
        xDailyVals.add("03");
        xDailyVals.add("04");
        xDailyVals.add("05");
        xDailyVals.add("06");
        xDailyVals.add("07");
        xDailyVals.add("08");
        xDailyVals.add("09");
        xDailyVals.add("10");
        xDailyVals.add("11");
        xDailyVals.add("12");
        xDailyVals.add("13");
        xDailyVals.add("14");
        xDailyVals.add("15");
        xDailyVals.add("16");
        xDailyVals.add("17");
        xDailyVals.add("18");
        xDailyVals.add("19");
        xDailyVals.add("20");
        xDailyVals.add("21");
        xDailyVals.add("22");
        xDailyVals.add("23");
        xDailyVals.add("24");

    }

    /**
     * Called before both the weekly and monthly charts. Only the monthly chart uses these 31
     * labels.
     */
    private void initXMonthlyVals(){

        xMonthlyVals = new ArrayList<>();
        xMonthlyVals.add("1");
        xMonthlyVals.add("2");
        xMonthlyVals.add("3");
        xMonthlyVals.add("4");
        xMonthlyVals.add("5");
        xMonthlyVals.add("6");
        xMonthlyVals.add("7");
        xMonthlyVals.add("8");
        xMonthlyVals.add("9");
        xMonthlyVals.add("10");
        xMonthlyVals.add("11");
        xMonthlyVals.add("12");
        xMonthlyVals.add("13");
        xMonthlyVals.add("14");
        xMonthlyVals.add("15");
        xMonthlyVals.add("16");
        xMonthlyVals.add("17");
        xMonthlyVals.add("18");
        xMonthlyVals.add("19");
        xMonthlyVals.add("20");
        xMonthlyVals.add("21");
        xMonthlyVals.add("22");
        xMonthlyVals.add("23");
        xMonthlyVals.add("24");
        xMonthlyVals.add("25");
        xMonthlyVals.add("26");
        xMonthlyVals.add("27");
        xMonthlyVals.add("28");
        xMonthlyVals.add("29");
        xMonthlyVals.add("30");
        xMonthlyVals.add("31");

    }

    private void initXYearlyVals(){

        xYearlyVals = new ArrayList<>();
        xYearlyVals.add("E");
        xYearlyVals.add("F");
        xYearlyVals.add("M");
        xYearlyVals.add("A");
        xYearlyVals.add("M");
        xYearlyVals.add("J");
        xYearlyVals.add("J");
        xYearlyVals.add("A");
        xYearlyVals.add("S");
        xYearlyVals.add("O");
        xYearlyVals.add("N");
        xYearlyVals.add("D");

    }

    /**
     * Switches between the progress bar and the statistics layout based on whether the model is
     * ready. It is called from onCreate, onCreateView and update().
     */
    private void checkWait() {

        Log.i("FragmentStatistics", "Checking wait");

        if (statisticsModel.isReady())
            disableWait();
        else
            enableWait();
    }

    private void enableWait(){

        // Unlike disableWait, this also checks for an activity, because it is asked for right
        // away.
        if (view != null && getActivity() != null) {
            // Asks the activity to rebuild its options menu, so the menu is set up again when the
            // wait state changes.
            getActivity().invalidateOptionsMenu();
            view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            // GONE, not INVISIBLE, so the hidden statistics layout takes up no space while the
            // progress bar is showing.
            view.findViewById(R.id.statisticsLayout).setVisibility(View.GONE);
        }

    }

    private void disableWait(){
        if (view != null) {
            getActivity().invalidateOptionsMenu();
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            view.findViewById(R.id.statisticsLayout).setVisibility(View.VISIBLE);
        }
    }

}
