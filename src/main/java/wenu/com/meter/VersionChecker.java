/*
 * Asks the server whether this app build may still run, and passes the answer to the main
 * activity. checkVersion queues a GET on the shared Volley queue. The response's allowed and
 * warnNewer flags go to versionCallback. Network errors and malformed replies leave the activity
 * uncalled.
 */
package wenu.com.meter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import wenu.com.meter.utilities.VolleyRequestQueueSingleton;

class VersionChecker {
    private final MainActivity mainActivity;
    private final Context context;

    private final int versionNumber;
    public VersionChecker(final MainActivity mainActivity, final Context context){
        this.mainActivity=mainActivity;
        this.context=context;
        // The build number is appended as the request path's last segment, giving …/android/9.
        versionNumber =9;

    }
    public void checkVersion(){
        final RequestQueue queue = VolleyRequestQueueSingleton.getVolleyRequestQueueSingleton(context);


        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://server.metering.example/api/v1/versionStatus/android/"+versionNumber, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                        // A missing or non-boolean field throws JSONException, which is only
                        // logged, so versionCallback is skipped.
                        final boolean allowed=response.getBoolean("allowed");
                        final boolean warnNewer=response.getBoolean("warnNewer");
                        mainActivity.versionCallback(allowed,warnNewer);
                    } catch (JSONException e) {
                        Log.e("Version", e.toString());
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Errors are ignored
            }
        });
        queue.add(jsObjRequest);
    }
}
