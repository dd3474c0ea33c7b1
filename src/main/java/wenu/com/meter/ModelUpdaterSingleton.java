/*
 * Keeps one process-wide hub that broadcasts model-refresh events to registered listeners. A
 * handler-driven task calls timeout with the FIFTEEN_MINUTES code on every listener and then
 * reposts itself. meterChanged pushes the selected meter id, read from default shared preferences,
 * to every listener. getInstance creates the hub lazily, and creating it starts the timer at once.
 */
package wenu.com.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ModelUpdaterSingleton{

    private static ModelUpdaterSingleton modelUpdaterSingleton;

    private final Context context;
    private final ArrayList<ModelUpdateListener> listeners;
    private final Handler handler;

    /**
     * Reposting in finally keeps the cycle going at 15 × 60 × 1000 = 900000 ms.
     */
    private final Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                for (ModelUpdateListener listener : listeners) {
                    listener.timeout(ModelUpdateListener.FIFTEEN_MINUTES);
                }
            } finally {
                // Always reschedule, even if a listener throws
                handler.postDelayed(mStatusChecker, 15 * 60 * 1000);
            }
        }
    };

    private ModelUpdaterSingleton(final Context context){
        modelUpdaterSingleton=this;
        this.context=context;
        listeners = new ArrayList<>();
        // new Handler() binds to the calling thread's Looper, so the first getInstance call must
        // come from a thread that has one.
        handler= new Handler();
        // The listener list is still empty here, so the first run notifies nobody and only
        // schedules the next tick.
        startRepeatingTask();
    }
    public static ModelUpdaterSingleton getInstance(final Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (modelUpdaterSingleton == null) { modelUpdaterSingleton = new ModelUpdaterSingleton(context); }
        return modelUpdaterSingleton;
    }

    public void registerListener(final ModelUpdateListener listener){
        listeners.add(listener);
    }

    public void unregisterListener(final ModelUpdateListener listener){
        listeners.remove(listener);
    }

    public void meterChanged(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Listeners receive null when no currentMeter value has been saved.
        final String id = preferences.getString("currentMeter", null);
        for (ModelUpdateListener listener : listeners){
            listener.meterChanged(id);
        }
    }

    public void startRepeatingTask() {
        // Runs one tick synchronously, and each call starts another self-reposting chain.
        mStatusChecker.run();
    }

    public void stopRepeatingTask() {
        handler.removeCallbacks(mStatusChecker);
    }
}
