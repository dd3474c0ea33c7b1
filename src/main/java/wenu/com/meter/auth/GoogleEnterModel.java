/*
 * Sends a Google ID token to the server and, if it is accepted, turns the reply into a stored
 * session before notifying one observer. enterWithGoogle builds a JSON body, queues a POST on the
 * shared Volley queue and returns. One of two callbacks then sets enterWithGoogleSuccess, possibly
 * sets error, and calls observer.update(0). A success reply must carry token, meterAdmin,
 * meterWatcher and verified, which are passed to SessionManager.startSession.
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

class GoogleEnterModel {
    private final Context context;
    private final Observer observer;
    /**
     * Stays false until a success reply has been fully parsed and stored.
     */
    private boolean enterWithGoogleSuccess;
    /**
     * Holds the last server error text; a later successful reply does not clear it.
     */
    private String error;

    public GoogleEnterModel(Context context, Observer observer) {
        this.context = context;
        this.observer = observer;
    }

    /**
     * The token goes in the body under googleToken; the server's verdict comes back
     * asynchronously.
     */
    public void enterWithGoogle(String googleToken) {
        RequestQueue queue = VolleyRequestQueueSingleton.getVolleyRequestQueueSingleton(context);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("googleToken",googleToken);
        } catch (JSONException e) {
            e.printStackTrace();
            // Skips the request and sends no observer notification.
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.meterhub.example/api/v1/enterWithGoogle/",
                jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Read first: a reply without success throws into the catch and is
                            // reported as a failure.
                            boolean success = response.getBoolean("success");
                            Log.e("Response: ", response.toString());
                            Log.e("Success: ", "Success: "+success);
                            if (success){
                                String token = response.getString("token");
                                //Save object to shared preferences
                                JSONArray jsonMetersAdmin = response.getJSONArray("meterAdmin");
                                // Each meter id is read as an int and stored as a string, because
                                // SharedPreferences string sets hold strings; repeats collapse,
                                // e.g. [8, 3, 8] yields two entries.
                                Set<String> metersAdmin = new HashSet<>();
                                for(int i = 0 ; i < jsonMetersAdmin.length(); i++) {
                                    metersAdmin.add(String.valueOf(jsonMetersAdmin.getInt(i)));
                                }
                                JSONArray jsonMetersWatcher = response.getJSONArray("meterWatcher");
                                Set<String> metersWatcher = new HashSet<>();
                                for(int i = 0 ; i < jsonMetersWatcher.length(); i++) {
                                    metersWatcher.add(String.valueOf(jsonMetersWatcher.getInt(i)));
                                }
                                // Read before startSession like the other fields, so a reply
                                // missing it stores nothing.
                                boolean verified = response.getBoolean("verified");
                                SessionManager sessionManager = new SessionManager(context);
                                sessionManager.startSession(token, metersAdmin, metersWatcher, verified);
                                // Set only after the session is stored, so the observer never sees
                                // success without a session.
                                enterWithGoogleSuccess = true;
                            } else {
                                enterWithGoogleSuccess = false;
                                // A success:false reply with no error key throws here, and the
                                // catch below still reports failure.
                                error = response.getString("error");
                            }
                            // update observers
                            observer.update(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Login","JSON: "+response.toString());
                            // The error field is left as it was, so the observer may find no error
                            // text for a malformed reply.
                            enterWithGoogleSuccess = false;
                            observer.update(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LoginModel", "VolleyError: " + error.getMessage());
                enterWithGoogleSuccess = false;
                NetworkResponse response = error.networkResponse;
                // No response body when the request never reached the server
                if (response != null && response.data != null) {
                    try {
                        // The body is decoded with the charset named in the response headers,
                        // UTF-8 if none is given, then parsed for an error key.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        // Qualified with the outer class because the callback parameter error
                        // hides the field.
                        GoogleEnterModel.this.error = obj.getString("error");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // A body that is not JSON or has no error key ends here; the failure is
                        // still reported below.
                        e2.printStackTrace();
                    }
                }
                observer.update(0);
            }
        });

        Log.e("SignUpModel","Added signup request");
        queue.add(jsObjRequest);
    }

    /**
     * Read by the observer inside update; before that it reflects any earlier request.
     */
    public boolean isEnterWithGoogleSuccess() {
        return enterWithGoogleSuccess;
    }

    public String getError() {
        return error;
    }
}
