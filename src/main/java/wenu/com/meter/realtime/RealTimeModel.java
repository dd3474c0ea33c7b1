/*
 * Holds one meter's live reading and its daily and monthly totals for a screen, and feeds them to
 * an Observer. The constructor reads the session token and current meter from the default
 * preferences, fetches daily stats and starts a thread. Every 4 seconds that thread posts to a
 * Handler, whose connect() polls MeterService and reports new data with update(0). As a
 * ModelUpdateListener, the model refetches its stats when the meter changes or a timeout fires. A
 * 403 reply clears the static run flag shared by all instances and logs out. stop() ends this
 * instance's thread and unregisters it from the updater.
 */
package wenu.com.meter.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import wenu.com.meter.ModelUpdateListener;
import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.com.meter.auth.SessionManager;
import wenu.comunicationService.MeterService;

public class RealTimeModel implements Serializable, ModelUpdateListener {
    private static final String LOG_TAG = RealTimeModel.class.getSimpleName();

    /* Objeto que contacta con la API para obtener datos */
    private MeterService apiComunication = new MeterService();

    /* Datos utiles de la API */
    private float lastWattage;
    private float lastMoney;
    private float todayMoney;
    private float todayEnergy;
    private float differenceWithYesterday;
    private JSONArray datos;

    /* datos mes */
    private float monthEnergy;
    private float monthMoney;
    private float monthCO2;

    /* Observer para interfaces */
    private transient Observer observer = null;
    private transient Context context = null;

    private boolean dailyStatisticsReady;
    private boolean monthStatisticsReady;

    private boolean isAlive = true;

    /**
     * Volatile so that the poll thread sees a change made from the main thread in its identity
     * check.
     */
    private volatile Thread networkThread = null;
    /**
     * Static, so clearing it ends the polling loop of every instance. A thread started afterwards
     * exits at once unless setRun(true) is called first.
     */
    private static volatile boolean run = true;
    private String meter;

    /* Token de sesion, inmutable */
    private final String token;

    public RealTimeModel(Observer observer, Context context) {
        this.observer = observer;
        this.context = context;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Either value is null when its preference key is absent.
        this.token = preferences.getString("token", null);
        this.meter = preferences.getString("currentMeter", null);

        this.dailyStatisticsReady = false;
        this.monthStatisticsReady = false;

        // The request's result is used directly here, so the constructor waits for the daily
        // stats.
        retrieveDailyStats();

        /* iniciar conexion con la api */
        networkThread = getPollThread();
        networkThread.start();

        // registrar listener para recibir actualizaciones del modelo
        ModelUpdaterSingleton.getInstance(context).registerListener(this);
        // Polls once right away so the first reading does not wait 4 seconds. Field initializers
        // run before the constructor body, so handler is already set here.
        handler.sendEmptyMessage(1);
    }

    private Thread getPollThread() {
        return new Thread() {
            @Override
            public void run() {
                // The thread only posts to the main-thread handler; connect() and the observer
                // callbacks therefore run on the UI thread. A thread that stop has cleared ends
                // after its sleep.
                while (run && networkThread == this) {
                    try {
                        sleep(4000);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public static void setRun(boolean run) {
        RealTimeModel.run = run;
    }

    /**
     * Ends this model's polling and updater callbacks, for a screen that is destroyed.
     */
    public void stop() {
        // The loop checks this only after its sleep and post, so at most one more poll can happen
        // after stop().
        networkThread = null;
        ModelUpdaterSingleton.getInstance(context).unregisterListener(this);
    }

    /**
     * Points the model at the activity that now shows it, e.g. after a rotation.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void checkRestartThread(){
        // si el hilo termino, crear e iniciar uno nuevo
        Log.d(LOG_TAG, "checkingrestartthread");
        Log.d(LOG_TAG, "Network thread: " + networkThread);
        // A thread can end while still being networkThread only because run was cleared. So a new
        // thread here keeps polling only if run has been set true again.
        if (networkThread != null && networkThread.getState() == Thread.State.TERMINATED ) {
            Log.d(LOG_TAG, "true");
            this.networkThread = getPollThread();
            this.networkThread.start();
        }
    }

    /* Handler de hilo de conexion */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            connect();
        }
    };

    /* Hace conexion con la api */
    private void connect() {
        JSONObject response = apiComunication.pollMeterData(token, meter);
        if (response != null) {
            try {
                if ("403".equals(response.getString("responseCode"))) {
                    // The run check makes the logout happen once, even when several queued polls
                    // get 403. Clearing run also stops every polling loop.
                    if (run == true) {
                        Log.d(LOG_TAG, "Called restart session0");
                        run = false;
                        SessionManager sessionManager = new SessionManager(context);
                        sessionManager.logOut();
                    }
                } else {
                    /* Obtener consumo actual y dinero por hora de medidor*/
                    lastWattage = (float) response.getDouble("power");
                    lastMoney = (float) response.getDouble("money");
                    isAlive = true;
                    observer.update(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* obtiene energia y dinero consumido hoy y ayer*/
    private void retrieveDailyStats() {
        ArrayList<Long> dates = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        Calendar beginningOfDay = Calendar.getInstance();
        beginningOfDay.set(Calendar.SECOND,0);
        beginningOfDay.set(Calendar.MINUTE, 0);
        beginningOfDay.set(Calendar.HOUR_OF_DAY, 0);

        Calendar yesterdayThisTime = Calendar.getInstance();
        yesterdayThisTime.add(Calendar.DAY_OF_YEAR, -1);

        Calendar yesterdayBeginning = Calendar.getInstance();
        yesterdayBeginning.set(Calendar.SECOND,0);
        yesterdayBeginning.set(Calendar.MINUTE, 0);
        yesterdayBeginning.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayBeginning.add(Calendar.DAY_OF_YEAR, -1);

        // Each Calendar value in milliseconds is multiplied by 1000, which gives microseconds. The
        // order is now, start of today, this time yesterday, start of yesterday. Only the hour,
        // minute and second are zeroed, so the millisecond part stays as read.
        dates.add(now.getTimeInMillis() * 1000);
        dates.add(beginningOfDay.getTimeInMillis() * 1000);
        dates.add(yesterdayThisTime.getTimeInMillis() * 1000);
        dates.add(yesterdayBeginning.getTimeInMillis() * 1000);

        JSONObject response = apiComunication.dailyStatsFromMeter(token, meter, new JSONArray(dates));
        if (response != null) {
            try {
                JSONArray data = response.getJSONArray("data");
                // Element 2 supplies today's values and element 0 the comparison base.
                JSONObject today = data.getJSONObject(2);
                JSONObject yesterday = data.getJSONObject(0);
                todayMoney = (float) today.getDouble("money");
                todayEnergy = (float) today.getDouble("energy");
                if (yesterday.getDouble("energy") != 0) {
                    // A ratio, not a percentage. For example, 6 today against 8 gives 0.75, and
                    // getPercentageDifferenceWithYesterday turns that into 100 - 75 = 25. A zero
                    // base stores 0, which reads back as 100.
                    differenceWithYesterday = (float) (todayEnergy / yesterday.getDouble("energy"));
                } else {
                    differenceWithYesterday = 0;
                }
            } catch (Exception e) {
                System.out.println("ERRROR");
            }
            // Marked ready even when parsing failed; only a null response leaves the flag false.
            dailyStatisticsReady = true;
        }
    }

    public void retrieveMonthStats() {
        JSONObject response = apiComunication.monthsStatsFromMeter(token, meter);
        if(response != null) {
            try {
                monthMoney = (float) response.getDouble("money");
                monthEnergy = (float) response.getDouble("energy");
                monthCO2 = (float) response.getDouble("co2");
            } catch (Exception e) {
                Log.e("Real Time",e.toString());
            }
            monthStatisticsReady = true;
            // Reported as update(0), so the observer refreshes as it does for a new reading.
            observer.update(0);
        }
    }

    public float getLastWattage() {
        return lastWattage;
    }

    public float getLastMoney() {
        return lastMoney;
    }

    public boolean isDailyStatisticsReady() {
        return dailyStatisticsReady;
    }

    public boolean isMonthStatisticsReady() {
        return monthStatisticsReady;
    }

    public float getTodayMoney() {
        return todayMoney;
    }

    public float getTodayEnergy() {
        return todayEnergy;
    }

    public float getPercentageDifferenceWithYesterday() {
        return 100 - (differenceWithYesterday * 100);
    }

    public boolean isAlive() {
        return isAlive;
    }

    public float getMonthEnergy() {
        return monthEnergy;
    }

    public float getMonthMoney() {
        return monthMoney;
    }

    public float getMonthCO2() {
        return monthCO2;
    }

    @Override
    public void meterChanged(String newMeter) {
        Log.d(LOG_TAG, "Update new meter: " + newMeter);
        this.meter = newMeter;
        // Daily values are zeroed before the refetch. Month values change only when the month
        // request returns a response.
        dailyStatisticsReady = false;
        monthStatisticsReady = false;
        todayMoney = 0;
        todayEnergy = 0;
        differenceWithYesterday = 0;
        retrieveDailyStats();
        retrieveMonthStats();
        if (observer != null){
            observer.update(1);
        }
    }

    @Override
    public void timeout(int informationType) {
        // informationType is only logged; daily and monthly stats are both refetched for any type.
        Log.d(LOG_TAG, "Update type: " + informationType);
        dailyStatisticsReady = false;
        monthStatisticsReady = false;
        retrieveDailyStats();
        retrieveMonthStats();
        if (observer != null){
            observer.update(0);
        }
    }
}
