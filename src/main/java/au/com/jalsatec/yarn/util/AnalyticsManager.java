/*
 * Sends Google Analytics app-view hits through a shared tracker: getInstance lazily creates one
 * manager, whose constructor sets up the tracker and starts a session, and each trackScreen
 * overload strips "Fragment" from the screen name before sending a hit.
 */
package au.com.jalsatec.yarn.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * <p>
 * Provides a centralised manager for tracking app views
 * </p>
 */
public class AnalyticsManager {

    private Tracker tracker;
    private static AnalyticsManager instance;

    /**
     * Synchronized so that concurrent first calls build just one instance; later calls ignore
     * their context.
     */
    public synchronized static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    public AnalyticsManager(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setLocalDispatchPeriod(5);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    public void trackScreen(String screenName) {
        // Removes every "Fragment" occurrence, so "LoginFragment" is reported as "Login".
        tracker.setScreenName(screenName.replace("Fragment", ""));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void trackScreen(Class screen) {
        tracker.setScreenName(screen.getSimpleName().replace("Fragment", ""));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
