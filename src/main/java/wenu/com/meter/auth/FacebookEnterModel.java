/*
 * Exchanges a Facebook access token for a server session and reports the outcome to one observer.
 * enterWithFacebook posts the token as JSON through the shared Volley queue and returns. On a
 * success reply, the response listener starts a SessionManager session with the returned token and
 * meter lists; otherwise it records the server's error text. The error listener records any error
 * text found in a failed HTTP response body. In every callback path the success flag, and possibly
 * error, are set before observer.update(0), so the observer reads them through
 * isEnterWithFacebookSuccess and getError.
 */
package wenu.com.meter.auth;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.Observer;
import wenu.com.meter.utilities.VolleyRequestQueueSingleton;

class FacebookEnterModel {
    private final Context context;
    private final Observer observer;
    private boolean enterWithFacebookSuccess;
    /**
     * Set only when the server sends an error string, either in a success:false reply or in a
     * failed response body; otherwise it keeps its earlier value, null for a new model.
     */
    private String error;

    public FacebookEnterModel(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
    }

    /**
     * Returns at once; the outcome arrives later through the Volley callbacks, which then call
     * observer.update(0).
     */
    public void enterWithFacebook(String fbToken) {
        RequestQueue queue = VolleyRequestQueueSingleton.getVolleyRequestQueueSingleton(context);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("facebookToken",fbToken);
        } catch (JSONException e) {
            e.printStackTrace();
            // No request is sent and the observer is not notified on this path.
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.meterhub.example/api/v1/enterWithFacebook/",
                jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a success key throws and lands in the catch below,
                            // which reports failure.
                            boolean success = response.getBoolean("success");
                            Log.e("Response: ", response.toString());
                            Log.e("Success: ", "Success: "+success);
                            if (success){
                                String token = response.getString("token");
                                //Save object to shared preferences
                                JSONArray jsonMetersAdmin = response.getJSONArray("meterAdmin");
                                // Meter ids arrive as ints and are kept as strings, e.g. [12, 12,
                                // 5] becomes {"12", "5"} because the set drops the repeat; an
                                // element that can't be read as an int throws JSONException.
                                Set<String> metersAdmin = new HashSet<>();
                                for(int i = 0 ; i < jsonMetersAdmin.length(); i++) {
                                    metersAdmin.add(String.valueOf(jsonMetersAdmin.getInt(i)));
                                }
                                JSONArray jsonMetersWatcher = response.getJSONArray("meterWatcher");
                                Set<String> metersWatcher = new HashSet<>();
                                for(int i = 0 ; i < jsonMetersWatcher.length(); i++) {
                                    metersWatcher.add(String.valueOf(jsonMetersWatcher.getInt(i)));
                                }
                                // Every field is read before startSession, so a partial reply
                                // stores nothing.
                                boolean verified = response.getBoolean("verified");
                                SessionManager sessionManager = new SessionManager(context);
                                sessionManager.startSession(token, metersAdmin, metersWatcher, verified);
                                // Flipped only after the session is stored, so the observer's
                                // success branch finds the token and meters already saved.
                                enterWithFacebookSuccess = true;
                            } else {
                                enterWithFacebookSuccess = false;
                                // If error is absent this throws, and the catch still reports
                                // failure.
                                error = response.getString("error");
                            }
                            observer.update(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Login","JSON: "+response.toString());
                            // No session has been stored when this runs, because each JSON read
                            // comes before startSession.
                            enterWithFacebookSuccess = false;
                            observer.update(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginModel", "VolleyError: " + error.getMessage());
                enterWithFacebookSuccess = false;
                NetworkResponse response = error.networkResponse;
                // No response body when the request never reached the server
                if (response != null && response.data != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        // The listener's own parameter is also named error, so the field is
                        // reached through the outer instance.
                        FacebookEnterModel.this.error = obj.getString("error");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                // Reached whether or not the body yielded error text, so a failed request still
                // notifies the observer.
                observer.update(0);
            }
        });

        Log.e("SignUpModel","Added signup request");
        queue.add(jsObjRequest);
    }

    /**
     * Meaningful only once observer.update has been called for the current request.
     */
    public boolean isEnterWithFacebookSuccess() {
        return enterWithFacebookSuccess;
    }

    public String getError() {
        return error;
    }

}
