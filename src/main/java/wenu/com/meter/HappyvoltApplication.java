/*
 * Keeps one analytics tracker for the whole app. getDefaultTracker creates it on the first call
 * and returns the same one afterwards; synchronized stops two concurrent first calls from each
 * creating one.
 */
package wenu.com.meter;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; it holds the analytics tracker the screens share.
 */
public class HappyvoltApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-wenu-meter");
        }
        return mTracker;
    }
}
