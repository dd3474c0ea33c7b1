/*
 * Registers a user through UserService and records two flags for an observer to read: whether the
 * server answered and whether sign-up succeeded. trySignUp waits for the service's reply, starts a
 * session with the token and meter lists when sign-up succeeds, and calls observer.update(0) in
 * every path; the observer then reads both flags.
 */
package wenu.com.meter.auth;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.Observer;
import wenu.comunicationService.UserService;

class SignUpModel implements Serializable{
    /**
     * Context and observer are transient, so serialization leaves them out and a deserialized copy
     * has them as null.
     */
    private final transient Context context;
    private final transient Observer observer;
    private UserService apiComunication = new UserService();
    private boolean connectionSuccess, signUpSuccess;


    public SignUpModel(Context context, Observer observer){
        this.context = context;
        this.observer = observer;
    }

    public void trySignUp(String email, String password){
        // A null response is treated as a failed connection. Any non-null object counts as having
        // reached the server, even if its fields later fail to parse.
        JSONObject response = apiComunication.signUp(email, password);
        if(response != null){
            try {
                connectionSuccess = true;
                boolean success = response.getBoolean("success");
                Log.d("Success: ", "Success: " + success);
                // This flag is set before the remaining fields are read. If any of them is
                // missing, the catch resets it to false and no session is started.
                signUpSuccess = success;
                if (success){
                    String token = response.getString("token");
                    JSONArray jsonMetersAdmin = response.getJSONArray("meterAdmin");
                    Set<String> metersAdmin = new HashSet<>();
                    int i;
                    for(i=0; i<jsonMetersAdmin.length(); i++){
                        // Meter ids arrive as JSON ints and are stored as strings. The set keeps
                        // one copy of a repeated id, so [3, 3, 7] becomes {"3", "7"}.
                        metersAdmin.add(String.valueOf(jsonMetersAdmin.getInt(i)));
                    }
                    JSONArray jsonMetersWatcher = response.getJSONArray("meterWatcher");
                    Set<String> metersWatcher = new HashSet<>();
                    for(i=0; i<jsonMetersWatcher.length(); i++){
                        metersWatcher.add(String.valueOf(jsonMetersWatcher.getInt(i)));
                    }
                    boolean verified = response.getBoolean("verified");

                    SessionManager sessionManager = new SessionManager(context);
                    sessionManager.startSession(token, metersAdmin, metersWatcher, verified);
                }
                observer.update(0);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Login", "JSON: " + e.getMessage());
                signUpSuccess = false;
                observer.update(0);
            }
        }
        else {
            connectionSuccess = false;
            signUpSuccess = false;
            observer.update(0);
        }
    }

    public boolean isConnectionSuccess(){ return connectionSuccess; }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isSignUpSuccess(){ return signUpSuccess; }
}
