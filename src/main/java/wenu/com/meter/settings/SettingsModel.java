/*
 * Holds the settings screen's server data: the meters the user watches and administers, the
 * selected meter and that meter's users, and calls the Observer's update after fetches and
 * actions. The constructor reads the token and current meter from default shared preferences,
 * fetches meters once and starts a thread that every five seconds posts to a Handler, whose
 * handleMessage fetches meters again on the Handler's thread. A static run flag shared by all
 * instances and the per-instance networkThread reference together decide when polling ends, and
 * checkRestartThread starts a fresh poller only once the old one has ended. The other fetch and
 * action methods call the services directly on the caller's thread.
 */
package wenu.com.meter.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.com.meter.auth.SessionManager;
import wenu.comunicationService.MeterService;
import wenu.comunicationService.UserService;

public class SettingsModel implements Serializable {
    private UserService apiUserComunication = new UserService();
    private MeterService apiMeterComunication = new MeterService();

    /**
     * Filled and ordered by getMeters; both stay null until a successful meter fetch.
     */
    private String[] metersWatcher, metersAdmin;
    private String selectedMeter;
    private final String token;

    /**
     * Transient, so neither is part of the serialized form.
     */
    private transient Observer observer = null;
    private transient Context context = null;

    //Arreglo con todos los correos de los usuarios que puede administrar el medidor
    private ArrayList<String> _meterWatchers;

    /**
     * Filled by getUsersForMeter: meterWatchers keeps non-admin users other than the current one,
     * meterAdmins keeps admins other than the current one.
     */
    private ArrayList<String> meterWatchers = new ArrayList<>();
    private ArrayList<String> meterAdmins = new ArrayList<>();

    //Network Polling
    private static volatile boolean run;
    /**
     * Marks the live poller: a loop exits once this stops pointing at it, so stop or a replacement
     * ends the old thread.
     */
    private volatile Thread networkThread;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the model; getMeters runs there, not on the poll thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getMeters();
        }
    };
    private Thread getPollThread() {
        return new Thread() {
            @Override
            public void run() {
                // The flag is checked only after each 5 s sleep. A stop takes effect within one
                // interval, and one last refresh may still be sent. A thread that stop has cleared ends
                // the same way.
                while (run && networkThread == this) {
                    try {
                        sleep(5000);
                        // The message value is not read; any message triggers a fetch.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        };
    }
    /**
     * Acts on every instance at once because run is static; any constructor sets it back to true.
     */
    public static void setRun(boolean val) {
        run = val;
    }

    /**
     * Ends this model's polling, for a screen that is destroyed.
     */
    public void stop() {
        // After this, checkRestartThread does nothing, since it only acts on a non-null reference.
        networkThread = null;
    }

    public SettingsModel(Observer observer, Context context) {
        this.observer = observer;
        this.context = context;
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        this.token = prefs.getString("token", null);
        this.selectedMeter = prefs.getString("currentMeter", null);

        // Resets the shared flag, so a new model polls even after setRun(false).
        run = true;
        // The first fetch runs inside the constructor, so the observer can be called before its
        // creator has stored this model.
        getMeters();

        networkThread = getPollThread();
        networkThread.start();
    }

    public void checkRestartThread() {
        Log.e("SettingsM","checkingrestartthread");
        if(networkThread != null) {
            // A sleeping or running thread is left alone; only an ended one, such as one whose
            // loop saw run false, is replaced. If run is still false, the new thread exits at
            // once.
            if (networkThread.getState() == Thread.State.TERMINATED) {
                Log.e("SettingsM", "true");
                networkThread = getPollThread();
                networkThread.start();
            }
        }
    }

    private void getMeters() {
        // A null response leaves the arrays as they were and sends no notification.
        JSONObject response = apiUserComunication.metersForUser(token);
        if (response != null) {
            try {
                // When success is false the old arrays stay, but the observer is still notified
                // below.
                if (response.getBoolean("success")) {
                    JSONArray jsonMeterWatcher = response.getJSONArray("meter_watcher");
                    JSONArray jsonMeterAdmin = response.getJSONArray("meter_admin");

                    metersWatcher = new String[jsonMeterWatcher.length()];
                    metersAdmin = new String[jsonMeterAdmin.length()];
                    for (int i = 0; i < jsonMeterWatcher.length(); i++) {
                        metersWatcher[i] = jsonMeterWatcher.getString(i);
                    }
                    for (int i = 0;  i < jsonMeterAdmin.length(); i++) {
                        metersAdmin[i] = jsonMeterAdmin.getString(i);
                    }

                    // Orders each array so shorter meter names come first and equal lengths sort
                    // alphabetically.
                    metersWatcher = GetOrderedArray(metersWatcher);
                    metersAdmin = GetOrderedArray(metersAdmin);
                }

                observer.update(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders by length, then lexicographically within a length, which puts equal-width numeric
     * names in number order. For {"10","9","100"}: the sort gives {"10","100","9"}, the longest
     * length is 3, and collecting lengths 1 to 3 gives {"9","10","100"}. The input is sorted in
     * place, and empty strings, of length 0, are never collected.
     */
    public String[] GetOrderedArray(String[] arrayWithMeters) {

        ArrayList<String> orderedList = new ArrayList<>();
        int digitsCount = 0, meterAmountOfDigits = 0;

        Arrays.sort(arrayWithMeters);

        if(arrayWithMeters != null){

            for (int i = 0; i < arrayWithMeters.length; i++) { // Find out the string with the most digits--

                meterAmountOfDigits = arrayWithMeters[i].length();

                if(meterAmountOfDigits > digitsCount)
                    digitsCount = meterAmountOfDigits;
            }

            // Each pass scans the whole array, so the work grows with the longest length times the
            // array size.
            for (int i = 1; i <= digitsCount; i++) {                 // Sort the array from the string with less digits to the one with more-

                for (String meterNumber : arrayWithMeters) {

                    int amountOfCharacters = meterNumber.length();

                    if(amountOfCharacters == i){

                        orderedList.add(meterNumber);
                    }

                }

            }
        }

       return orderedList.toArray(new String[orderedList.size()]);
    }

    //Not concurrent
    public void getUsersForMeter() {
        // Uses the meter selected at construction or by the last setSelectedMeter.
        JSONObject response = apiMeterComunication.usersForMeter(token, selectedMeter);
        if (response != null) {
            try {
                System.out.println(response.toString());
                if (response.getBoolean("success")) {
                    JSONArray jsonMeterWatcher = response.getJSONArray("meter_watchers");
                    JSONArray jsonMeterAdmins = response.getJSONArray("meter_admins");

                    System.out.println(jsonMeterAdmins.toString());

                    //No Concurrent
                    _meterWatchers = new ArrayList<String>();
                    // The lists are replaced rather than cleared, so a list an adapter already
                    // holds keeps its old contents.
                    meterAdmins = new ArrayList<>();
                    meterWatchers = new ArrayList<>();

                    for (int i = 0; i < jsonMeterWatcher.length(); i++) {
                        // The current user's email from preferences is left out; a missing stored
                        // email defaults to an empty string.
                        if(!jsonMeterWatcher.getString(i).equals(PreferenceManager
                                .getDefaultSharedPreferences(context).getString("email",""))) {
                            _meterWatchers.add(jsonMeterWatcher.getString(i));
                            meterWatchers.add(jsonMeterWatcher.getString(i));
                        }
                    }

                    for (int i = 0; i < jsonMeterAdmins.length(); i++) {
                        if(!jsonMeterAdmins.getString(i).equals(PreferenceManager
                                .getDefaultSharedPreferences(context).getString("email",""))) {
                            meterAdmins.add(jsonMeterAdmins.getString(i));
                        }
                    }

                    // Only meterWatchers loses the admins; _meterWatchers keeps them. For watchers
                    // {a,b} and admins {b}, meterWatchers is {a} and _meterWatchers is {a,b}.
                    meterWatchers.removeAll(meterAdmins);

                }

                observer.update(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches end the local session and notify, so the response content is not checked.
     */
    public void logout() {
        JSONObject response = apiUserComunication.logoutUser(token);

        try {
            if (response != null) {
                SessionManager session = new SessionManager(context);
                session.logOut();

                observer.update(0);
            } else{
                SessionManager session = new SessionManager(context);
                session.logOut();

                observer.update(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            observer.update(0);
        }
    }

    public void addUser(String userEmail, String watcherType) {
        // Cleared before the request, so the fragment shows its waiting state until a later
        // getUsersForMeter.
        _meterWatchers = null;

        JSONObject response = apiMeterComunication.addUserToMeter(token, selectedMeter, userEmail, watcherType);
        try {
            if (response != null) {
                // Any non-null response gives flag 4, whatever its content;
                // FragmentSettings.update ignores the flag.
                observer.update(4);
            } else{
                observer.update(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            observer.update(0);
        }
    }

    public void removeUser(String userEmail) {
        _meterWatchers = null;

        // The removal is always sent with the type watcher.
        JSONObject response = apiMeterComunication.removeUserFromMeter(token, selectedMeter, userEmail, "watcher");
        System.out.println(String.valueOf(response));
        try {
            // A successful removal does not notify the observer; the list stays null until another
            // user fetch.
            if (response != null) {
                Log.e("SettingsModel", "Removido");
            } else{
                Log.d("FragmentSettings", "Api Comunication problem..");
                observer.update(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FragmentSettings", "Exception: ");
            observer.update(0);
        }
    }

    public void setSelectedMeter(String meterName) {
        PreferenceManager
                .getDefaultSharedPreferences(context).edit().putString("currentMeter", meterName).commit();

        this.selectedMeter = meterName;
        ModelUpdaterSingleton.getInstance(context).meterChanged();
    }

    /**
     * @return true si el usuario actual es admin del medidor seleccionado
     */
    public boolean isAdminOfCurrentMeter() {
        // Matches by equals on the exact name; with no admin array yet, the answer is false.
        if (metersAdmin != null && Arrays.asList(metersAdmin).indexOf(selectedMeter) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return arreglo con nombres de todos los medidores para los cuales es watcher el usuario actual
     */
    public String[] getPossibleMeters() {
        // Returns the model's own array; a later fetch assigns a new array, which callers see only
        // by calling again.
        return metersWatcher;
    }

    /**
     * @return String con el nombre del medidor seleccionado
     */
    public String getSelectedMeter() {
        return selectedMeter;
    }

    /**
     * @return ArrayList con los correos de los usuarios administrables del medidor del usuario actual
     */
    public ArrayList<String> getMeterWatchers() {
        return _meterWatchers;
    }

    public ArrayList<String> getMeterWatchersArray() {
        return meterWatchers;
    }

    public ArrayList<String> getMeterAdminsArray() {
        return meterAdmins;
    }
}
