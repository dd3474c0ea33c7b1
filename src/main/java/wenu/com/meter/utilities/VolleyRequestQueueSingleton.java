/*
 * Lazily builds one RequestQueue per process and keeps it in a static field. The first call
 * decides whether the queue rewrites every URL through ComunicationService.rewriteUrl. Later calls
 * return that same queue whatever context or property they see.
 */
package wenu.com.meter.utilities;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import wenu.comunicationService.ComunicationService;

public class VolleyRequestQueueSingleton {
    private static RequestQueue requestQueueSingleton;

    /**
     * Only the first call's context builds the queue. Later contexts are ignored.
     */
    public static RequestQueue getVolleyRequestQueueSingleton(Context context) {
        // With the system property wenu.server set, every request of the queue goes to that server.
        if(requestQueueSingleton == null && System.getProperty("wenu.server") != null){
            requestQueueSingleton = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Runs for each request, so the property is read again every time.
                    return ComunicationService.rewriteUrl(originalUrl);
                }
            }));
        }
        // Reached on the first call when wenu.server is unset. The result is a plain queue that
        // sends URLs unchanged.
        if(requestQueueSingleton == null){
            requestQueueSingleton = Volley.newRequestQueue(context);
        }
        return requestQueueSingleton;
    }
}
