/*
 * Keeps the signed-in state in the app's default SharedPreferences: a hasSession flag, the server
 * token, the admin and watcher meter id sets, a current meter, a verified flag and the email.
 * Every instance reads and writes the same preferences, so managers created on different screens
 * see each other's changes. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package wenu.com.meter.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Set;

/**
 * Manage the session for login or logout
 */

public class SessionManager {
    private final SharedPreferences preferences;
    private final Context context;
    private final String LOG_TAG = SessionManager.class.getSimpleName();

    public SessionManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public boolean isLoggedIn(){
        return preferences.getBoolean("hasSession", false);
    }

    public void setEmail(String email){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasSession", true);
        editor.putString("email", email);
        editor.apply();
    }

    public void startSession(String token, Set<String> adminMeters, Set<String> watcherMeters,
                             boolean verified){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasSession", true);
        editor.putString("token", token); // TOdo no debería guardar el token en ningun lado
        editor.putStringSet("adminMeters", adminMeters);
        editor.putStringSet("watcherMeters", watcherMeters);

        // currentMeter is the first id the admin set's iterator returns, else the first watcher
        // id; e.g. no admin meters and watchers {"4"} gives "4".
        if (!adminMeters.isEmpty()){
            editor.putString("currentMeter", adminMeters.iterator().next());
        } else if (!watcherMeters.isEmpty()){
            editor.putString("currentMeter", watcherMeters.iterator().next());
        } else {
            // Storing null removes the key, so later reads of currentMeter get their default.
            editor.putString("currentMeter", null); // TODO its ok to do this?
        }
        editor.putBoolean("verified", verified);
        editor.apply();
        Log.d(LOG_TAG,editor.toString());
    }

    public void logOut(){
        // TODo alert to close session?
        // Close session | set hasSession to False
        // resetean main activity
        SharedPreferences.Editor editor = preferences.edit();
        // Only the flag is cleared; token, meters and email stay stored until startSession or
        // setEmail overwrites them.
        editor.putBoolean("hasSession", false);
        editor.apply();

        // TODO check if it works
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above the launcher activity if it is already
        // in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public boolean isVerified(){
        return preferences.getBoolean("verified", false);
    }

    public void setVerified() {
        preferences.edit().putBoolean("verified",true).apply();
    }
}
