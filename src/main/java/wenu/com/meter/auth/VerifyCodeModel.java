/*
 * Posts a code and the stored session token to the verifyEmail endpoint through the shared Volley
 * queue, and records the outcome in two flags. tryVerify returns at once. One of the two listeners
 * later sets the flags and calls observer.update(0), after which the observer reads
 * isConnectionSuccess and isVerifySuccess.
 */
package wenu.com.meter.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.Observer;
import wenu.com.meter.utilities.VolleyRequestQueueSingleton;

class VerifyCodeModel implements Serializable {

    private final transient Context context;
    private final transient Observer observer;

    private boolean connectionSuccess, verifySuccess;

    public VerifyCodeModel(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
    }

    public void tryVerify(String pin) {
        String url = "https://api.energy-meter.example/api/v1/verifyEmail";

        // The queue comes from a singleton and is shared with DisaggregatedModel.
        RequestQueue queue = VolleyRequestQueueSingleton.getVolleyRequestQueueSingleton(context);
        JSONObject jsonParams = new JSONObject();

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            jsonParams.put("pin", pin);
            // The token is the one saved in default SharedPreferences under "token". If none was
            // stored, the default null is passed to put.
            jsonParams.put("token", sharedPreferences.getString("token", null));

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error no request is sent and the observer is never called.
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any parsed reply counts as a connection. A reply without a boolean
                        // "success" field is then treated as a failed verification.
                        connectionSuccess = true;
                        try {
                            boolean success = response.getBoolean("success");
                            Log.e("Response: ", response.toString());
                            Log.e("Success: ", "Success: " + success);
                            verifySuccess = success;
                            observer.update(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Login", "JSON: " + response.toString());
                            verifySuccess = false;
                            observer.update(0);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VerifyCodeModel", "VolleyError: " + error);
                        // verifySuccess keeps its previous value here, so callers must check
                        // isConnectionSuccess before reading it.
                        connectionSuccess = false;
                        observer.update(0);
                    }
                });
        queue.add(jsObjRequest);
    }
    
    public boolean isConnectionSuccess(){ return connectionSuccess; }
    
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isVerifySuccess(){ return verifySuccess; }


}
