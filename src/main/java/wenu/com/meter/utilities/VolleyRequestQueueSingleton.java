package wenu.com.meter.utilities;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueueSingleton {
    private static RequestQueue requestQueueSingleton;

    /**
     * Lazily creates one queue shared by all callers. The first context passed is kept for the
     * whole process, and the unsynchronized check can create two queues under concurrent first
     * calls.
     */
    public static RequestQueue getVolleyRequestQueueSingleton(Context context) {
        if(requestQueueSingleton == null){
            requestQueueSingleton = Volley.newRequestQueue(context);
        }
        return requestQueueSingleton;
    }
}
