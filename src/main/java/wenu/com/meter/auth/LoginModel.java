package wenu.com.meter.auth;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.Observer;
import wenu.comunicationService.UserService;

/**
 * Serializable so it can be kept across recreation in a Bundle; only the two flags and the service
 * survive, and the context and observer are set again through bind.
 */
class LoginModel implements Serializable{
    private transient Context context;
    private transient Observer observer;
    private boolean connectionSuccess, loginSuccess;
    private UserService apiComunication = new UserService();

    public LoginModel(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;

    }

    /**
     * Points a model restored from a Bundle at the recreated activity.
     */
    public void bind(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
    }

    /**
     * Blocks until UserService answers, so it is called off the UI thread. A null response is
     * treated as a connection failure, and every path ends with exactly one observer notify.
     */
    public void tryLogin(String email, String password) {

        final JSONObject response = apiComunication.loginIntent(email, password);
        if (response != null) {
            try {
                // Set before parsing; a JSON error in the catch resets it, so a malformed reply
                // reads as a connection failure.
                connectionSuccess = true;
                loginSuccess = response.getBoolean("success");
                if (loginSuccess){
                    String token = response.getString("token");
                    //Save object to shared preferences
                    JSONArray jsonMetersAdmin = response.getJSONArray("meterAdmin");
                    Set<String> metersAdmin = new HashSet<>();
                    for(int i = 0 ; i < jsonMetersAdmin.length(); i++) {
                        // Integer ids are stored as strings in preference string sets; a
                        // non-integer element throws and fails the whole login.
                        metersAdmin.add(String.valueOf(jsonMetersAdmin.getInt(i)));
                    }
                    JSONArray jsonMetersWatcher = response.getJSONArray("meterWatcher");
                    Set<String> metersWatcher = new HashSet<>();
                    for(int i = 0 ; i < jsonMetersWatcher.length(); i++) {
                        metersWatcher.add(String.valueOf(jsonMetersWatcher.getInt(i)));
                    }
                    boolean verified = response.getBoolean("verified");
                    SessionManager sessionManager = new SessionManager(context);
                    sessionManager.startSession(token, metersAdmin, metersWatcher, verified);
                    // Only the email/password path stores the email, after the session has
                    // started; setEmail also sets hasSession again.
                    sessionManager.setEmail(email);
                    // Tags crash reports with the user's email.
                    logUser(email);
                }
                // update observers
                observer.update(0);
            } catch (JSONException e) {
                connectionSuccess = false;
                loginSuccess = false;
                observer.update(0);
                e.printStackTrace();
            }
        } else {
            connectionSuccess = false;
            loginSuccess = false;
            observer.update(0);
        }



    }

    public boolean isConnectionSuccess() {
        return connectionSuccess;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    private void logUser(String email) {
        Crashlytics.setUserEmail(email);
    }
}
