/*
 * Loads a meter's energy statistics from the server and hands them to one observer for charting.
 * The constructor reads the token and current meter from default shared preferences, registers for
 * meter-change and timeout callbacks, then fetches daily, weekly, monthly and annual series, each
 * as a current and a previous list, plus a month-to-date comparison. Each loaded pair sets flags
 * through setReady; once the daily, monthly and yearly pairs are in, ready turns true and the
 * observer receives update(0). A meter change or timeout clears the flags, notifies the observer
 * and repeats every fetch.
 */
package wenu.com.meter.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import wenu.com.meter.ModelUpdateListener;
import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.comunicationService.MeterService;

public class StatisticsModel implements ModelUpdateListener {

    /**
     * The weekly flags are set by setReady but are not part of the condition that makes the model
     * ready.
     */
    private boolean weeklyNowReady;
    private boolean weeklyPastReady;
    /**
     * True once the daily, monthly and yearly pairs have loaded, but also set as soon as any
     * series load fails or gets no response, so it means loading has finished rather than that all
     * data is present.
     */
    private boolean ready;
    private boolean monthlyStatisticsReady;
    private boolean dailyNowReady;
    private boolean dailyPastReady;
    private boolean monthlyNowReady;
    private boolean monthlyPastReady;
    private boolean yearlyNowReady;
    private boolean yearlyPastReady;

    /**
     * loadStatistics clears and refills these lists in place, but meterChanged and timeout replace
     * all but the weekly pair with new instances, so a list taken from a getter earlier stops
     * receiving data after those calls.
     */
    private ArrayList<Double> arrayListDailyNow = new ArrayList<>();
    private ArrayList<Double> arrayListDailyPast = new ArrayList<>();
    private ArrayList<Double> arrayListWeeklyNow = new ArrayList<>();
    private ArrayList<Double> arrayListWeeklyPast = new ArrayList<>();
    private ArrayList<Double> arrayListMonthlyNow = new ArrayList<>();
    private ArrayList<Double> arrayListMonthlyPast = new ArrayList<>();
    private ArrayList<Double> arrayListYearlyNow = new ArrayList<>();
    private ArrayList<Double> arrayListYearlyPast = new ArrayList<>();
    /**
     * Ratio of this month's energy so far to last month's energy over the same span, or 0 when
     * last month's energy is 0.
     */
    private float energyDifferenceMonthly;
    /**
     * Last month's CO2 minus this month's, divided by 1000, so a positive value means less CO2
     * this month.
     */
    private float co2DiffMonthly;


    private transient Observer observer = null;
    private transient Context context = null;
    /**
     * Read once at construction; selectedMeter is the only query parameter that meterChanged
     * replaces.
     */
    private final String token;
    private String selectedMeter ;
    private MeterService apiMeter = new MeterService();

    /**
     * Indices passed to setReady to mark which series has loaded.
     */
    private final static int DAILYNOW = 0;
    private final static int DAILYPAST = 1;
    private final static int MONTHLYNOW = 2;
    private final static int MONTHLYPAST = 3;
    private final static int YEARLYNOW = 4;
    private final static int YEARLYPAST = 5;
    private final static int WEEKLYNOW = 6;
    private final static int WEEKLYPAST = 7;


    /**
     * Token and meter are read before the fetches because every server call passes them; setReady
     * calls the observer without a null check, so o must be non-null by the time the daily,
     * monthly and yearly pairs have all loaded.
     */
    public StatisticsModel(Observer o, Context context){
        this.observer = o;
        this.context = context;
        ready=false;
        monthlyStatisticsReady = false;
        dailyNowReady = false;
        dailyPastReady = false;
        monthlyNowReady = false;
        monthlyPastReady = false;
        yearlyNowReady = false;
        yearlyPastReady = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        token = preferences.getString("token", null);
        selectedMeter = preferences.getString("currentMeter",null);
        ModelUpdaterSingleton.getInstance(context).registerListener(this);
        retrieveData();
        retrieveMonthlyStats();
    }


    /**
     * Also true after a failed or empty load, so callers cannot use this alone to tell that data
     * exists.
     */
    public boolean isReady(){
        return ready;
    }

    public ArrayList<Double> getArrayListDailyNow() {
        return arrayListDailyNow;
    }

    public ArrayList<Double> getArrayListDailyPast() {
        return arrayListDailyPast;
    }

    public ArrayList<Double> getArrayListMonthlyNow() {
        return arrayListMonthlyNow;
    }

    public ArrayList<Double> getArrayListMonthlyPast() {
        return arrayListMonthlyPast;
    }

    public ArrayList<Double> getArrayListYearlyNow() {
        return arrayListYearlyNow;
    }

    public ArrayList<Double> getArrayListYearlyPast() {
        return arrayListYearlyPast;
    }

    public ArrayList<Double> getArrayListWeeklyPast() {
        return arrayListWeeklyPast;
    }

    public ArrayList<Double> getArrayListWeeklyNow() {
        return arrayListWeeklyNow;
    }


    /**
     * Runs each series fetch one after another; each calls loadStatistics, which sets both of its
     * readiness flags once a response arrives.
     */
    private void retrieveData(){

        obtainDailyStatistics();
        obtainWeeklyStatistics();
        obtainMonthlyStatistics();
        obtainYearlyStatistics();
     }

    /**
     * Marks one series as loaded, then checks the six non-weekly flags; for example, after
     * DAILYNOW and DAILYPAST only, dailyNow and dailyPast are true but the monthly and yearly
     * flags are not, so nothing is notified yet.
     */
    private void setReady(int interval){

        switch (interval){

            case StatisticsModel.DAILYNOW:
                dailyNowReady = true;
                break;
            case StatisticsModel.DAILYPAST:
                dailyPastReady = true;
                break;
            case StatisticsModel.MONTHLYNOW:
                monthlyNowReady = true;
                break;
            case StatisticsModel.MONTHLYPAST:
                monthlyPastReady = true;
                break;
            case StatisticsModel.YEARLYNOW:
                yearlyNowReady = true;
                break;
            case StatisticsModel.YEARLYPAST:
                yearlyPastReady = true;
                break;
            case StatisticsModel.WEEKLYNOW:
                weeklyNowReady = true;
                break;
            case StatisticsModel.WEEKLYPAST:
                weeklyPastReady = true;
                break;
        }

        // Notifies on every call made while all six flags are true, so the weekly calls that
        // follow in retrieveData each trigger another update(0).
        if(dailyNowReady && dailyPastReady && monthlyNowReady && monthlyPastReady && yearlyNowReady && yearlyPastReady ){
            ready = true;
            observer.update(0);
        }

    }


    private void obtainDailyStatistics(){
        loadStatistics(arrayListDailyNow, arrayListDailyPast, "daily", DAILYNOW, DAILYPAST);

    }

    private void obtainWeeklyStatistics(){
        loadStatistics(arrayListWeeklyNow, arrayListWeeklyPast, "weekly", WEEKLYNOW, WEEKLYPAST);
    }

    private void obtainMonthlyStatistics(){
        loadStatistics(arrayListMonthlyNow, arrayListMonthlyPast, "monthly",  MONTHLYNOW, MONTHLYPAST);
    }

    private void obtainYearlyStatistics(){

        loadStatistics(arrayListYearlyNow, arrayListYearlyPast, "annual", YEARLYNOW, YEARLYPAST);
    }

    /**
     * Fetches one statistics type and fills the given current and previous lists from data.current
     * and data.prev, then marks both indices ready.
     */
    private void loadStatistics(ArrayList<Double> statsNow, ArrayList<Double> statsPast, String statsType, int setReadyNow, int setReadyPast){

        JSONObject response = apiMeter.statsForMeter(token, selectedMeter, statsType);
        System.out.println(response);
        if(response != null){
            try{
                JSONArray dataPast = response.getJSONObject("data").getJSONArray("prev");
                JSONArray dataNow = response.getJSONObject("data").getJSONArray("current");
                if(statsType.equals("weekly")){
                    System.out.println("AC\u00c1 WEEKLY");
                    System.out.println(response.toString());
                }

                // Removing all elements of a list from itself empties it while keeping the same
                // instance that callers may hold.
                statsNow.removeAll(statsNow);
                statsPast.removeAll(statsPast);

                int i;
                for (i = 0; i < dataNow.length(); i++) {
                    // Each entry's energy is divided by 1000; for example, 2500 becomes 2.5.
                    statsNow.add(dataNow.getJSONObject(i).getDouble("energy")/1000.0);
                }

                for(i = 0 ; i< dataPast.length(); i++){
                    statsPast.add(dataPast.getJSONObject(i).getDouble("energy")/1000.0);
                }


            }catch(Exception e){
                // A parse error may leave the lists partly filled; ready becomes true and both
                // setReady calls below still run.
                Log.e("Statistics",e.toString());
                ready = true;
            }

            // Both flags are set together, so a pair is ready only when its current and previous
            // series arrived in the same response.
            setReady(setReadyNow);
            setReady(setReadyPast);

        }else{
            // With no response the flags stay false, so setReady never notifies for this series;
            // ready is forced true instead.
            ready = true;
        }
    }

    /**
     * Draws last year unless more than 10 entries are exactly 0.0; with 12 monthly values, 11
     * zeros gives 11 <= 10, false.
     */
    public boolean shouldDrawPastYear(){
        Double zero = 0.0;
        return Collections.frequency(arrayListYearlyPast, zero) <= 10;
    }

    /**
     * Draws this year when last year is drawn or at least two entries are non-zero; with 12
     * entries and 9 zeros, 9 <= 10 is true.
     */
    public boolean shouldDrawThisYear(){
        Double zero = 0.0;
        return shouldDrawPastYear() || Collections.frequency(arrayListYearlyNow, zero) <= arrayListYearlyNow.size() - 2;
    }

    /**
     * Last month is drawn unless more than 25 entries are exactly 0.0.
     */
    public boolean shouldDrawPastMonth(){
        Double zero = 0.0;
        return Collections.frequency(arrayListMonthlyPast, zero) <= 25;
    }

    /**
     * This month needs last month drawn or at least five non-zero entries; with 30 entries, at
     * most 25 may be zero.
     */
    public boolean shouldDrawThisMonth(){
        Double zero = 0.0;
        return shouldDrawPastMonth() || Collections.frequency(arrayListMonthlyNow, zero) <= arrayListMonthlyNow.size() - 5;
    }

    /**
     * Last day is drawn unless more than 21 entries are exactly 0.0.
     */
    public boolean shouldDrawPastDay(){
        Double zero = 0.0;
        return Collections.frequency(arrayListDailyPast, zero) <= 21;
    }

    public boolean shouldDrawThisDay(){
        Double zero = 0.0;
        // Needs at least one non-zero entry; an empty list gives frequency 0 equal to size 0, so
        // it is not drawn unless the past day is.
        return shouldDrawPastDay() || Collections.frequency(arrayListDailyNow, zero) != arrayListDailyNow.size();
    }

    public boolean shouldDrawPastWeekly(){
        Double zero = 0.0;
        // Same threshold as the daily series, at most 21 zero entries.
        return Collections.frequency(arrayListWeeklyPast, zero) <= 21;
    }

    public boolean shouldDrawThisWeekly(){
        Double zero = 0.0;
        // As with the daily check, an empty or all-zero current list is drawn only when the past
        // list is.
        return shouldDrawPastWeekly() || Collections.frequency(arrayListWeeklyNow, zero) != arrayListWeeklyNow.size();
    }

    /**
     * Computes the timestamp bounds of this month and of the previous one up to the same day, and
     * sets the monthly comparison from the server's energy and CO2 for them.
     */
    private void retrieveMonthlyStats(){

        // Collects four timestamps in a fixed order: now, start of this month, the same moment one
        // month ago, and start of last month.
        ArrayList<Long> dates = new ArrayList<>();

        /*Get The date of now*/
        Calendar calendarNow = Calendar.getInstance();
        // Seconds, minutes and hour are zeroed and the day set to 1; milliseconds keep the current
        // value.
        Calendar calendarStartCompThisMonth = Calendar.getInstance();
        calendarStartCompThisMonth.set(Calendar.SECOND, 0);
        calendarStartCompThisMonth.set(Calendar.MINUTE, 0);
        calendarStartCompThisMonth.set(Calendar.HOUR_OF_DAY, 0);
        calendarStartCompThisMonth.set(Calendar.DAY_OF_MONTH, 1);

        /*Get The date of before*/
        Calendar calendarStartCompLastMonth = Calendar.getInstance();
        calendarStartCompLastMonth.set(Calendar.SECOND, 0);
        calendarStartCompLastMonth.set(Calendar.MINUTE, 0);
        calendarStartCompLastMonth.set(Calendar.HOUR_OF_DAY, 0);
        calendarStartCompLastMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The day is set to 1 before moving back a month, so the result is always the first of the
        // previous month.
        calendarStartCompLastMonth.add(Calendar.MONTH, -1 );

        Calendar calendarEndCompLastMonth = Calendar.getInstance();
        // Calendar.add clamps the day to the shorter month, so on March 31 this gives February 28
        // or 29 at the current time.
        calendarEndCompLastMonth.add(Calendar.MONTH, -1 );

        // Milliseconds times 1000 gives microseconds.
        dates.add(calendarNow.getTimeInMillis()*1000);
        dates.add(calendarStartCompThisMonth.getTimeInMillis()*1000);
        dates.add(calendarEndCompLastMonth.getTimeInMillis()*1000);
        dates.add(calendarStartCompLastMonth.getTimeInMillis()*1000);

        JSONObject response = apiMeter.dailyStatsFromMeter(token, selectedMeter, new JSONArray(dates));
        if (response != null) {
            try {
                JSONArray data = response.getJSONArray("data");
                // Sorted intervals: index 2 is this month so far, index 0 last month up to the
                // same day.
                JSONObject thisMonth = data.getJSONObject(2);
                JSONObject lastMonth = data.getJSONObject(0);
                // Guards the division; with this month 80 and last month 100 the ratio is 0.8.
                if (lastMonth.getDouble("energy") != 0) {
                    energyDifferenceMonthly = (float) (thisMonth.getDouble("energy") / lastMonth.getDouble("energy"));
                } else {
                    energyDifferenceMonthly = 0;
                }
                // Grams to kilograms, as the realtime screen shows CO2.
                co2DiffMonthly = (float) ((lastMonth.getDouble("co2") - thisMonth.getDouble("co2")) / 1000);
            } catch (Exception e) {
                Log.e("Statistics", e.toString());
            }
            // Set even after a parse error, so the flag marks a completed request, not valid
            // values; with a null response it stays false and nobody is notified.
            monthlyStatisticsReady = true;
            if (observer != null) observer.update(0);
        }
    }


    /**
     * Repeats the last notification for an observer attached after loading finished, for example
     * one set through setObserver.
     */
    public void updateObserverOnReady(){
        if(ready) {
            if (observer != null)
                observer.update(0);
        }
    }
    public void setObserver(Observer o) {
        this.observer = o;
    }

    public boolean isMonthlyStatisticsReady() {
        return monthlyStatisticsReady;
    }

    /**
     * Converts a ratio to a percentage difference. For example, 0.8 gives 100 - 80 = 20. With no
     * energy last month the ratio is 0 and the result is 100.
     */
    public float getPercentageDiffMonthly() {
        // A ratio above 1 goes negative; for example, 1.25 gives 100 - 125 = -25.
        return 100 - energyDifferenceMonthly*100;
    }

    /**
     * For example, last month 5000 and this month 3000 give 2.0.
     */
    public float getCo2DiffMonthly() {
        return co2DiffMonthly;
    }



    @Override
    public void meterChanged(String idMeter) {
        // Only the meter changes; the token read at construction is reused for the new fetches.
        this.selectedMeter = idMeter;
        monthlyStatisticsReady = false;
        yearlyNowReady = false;
        yearlyPastReady = false;
        monthlyPastReady = false;
        monthlyNowReady = false;
        dailyPastReady = false;
        dailyNowReady = false;
        ready = false;
        // The observer is told first, while ready is false, so it can show the model as loading
        // before the fetches below.
        if(observer!= null) observer.update(0);

        // The weekly lists are not replaced here; loadStatistics later clears and refills them in
        // place.
        this.arrayListDailyNow = new ArrayList<>();
        this.arrayListDailyPast = new ArrayList<>();
        this.arrayListMonthlyNow = new ArrayList<>();
        this.arrayListMonthlyPast = new ArrayList<>();
        this.arrayListYearlyNow = new ArrayList<>();
        this.arrayListYearlyPast = new ArrayList<>();
        retrieveData();
        retrieveMonthlyStats();

    }

    /**
     * Resets and refetches exactly as meterChanged does but keeps the same meter; informationType
     * is not read.
     */
    @Override
    public void timeout(int informationType) {
        monthlyStatisticsReady = false;
        yearlyNowReady = false;
        yearlyPastReady = false;
        monthlyPastReady = false;
        monthlyNowReady = false;
        dailyPastReady = false;
        dailyNowReady = false;
        ready = false;

        if(observer!= null) observer.update(0);

        this.arrayListDailyNow = new ArrayList<>();
        this.arrayListDailyPast = new ArrayList<>();
        this.arrayListMonthlyNow = new ArrayList<>();
        this.arrayListMonthlyPast = new ArrayList<>();
        this.arrayListYearlyNow = new ArrayList<>();
        this.arrayListYearlyPast = new ArrayList<>();
        retrieveData();
        retrieveMonthlyStats();
    }
}
