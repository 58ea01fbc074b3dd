/*
 * Follows Activity lifecycle callbacks to keep an ordered list of live Activities and a count of
 * started ones. getInstance registers the tracker with the Application only on the first call, so
 * only Activities created after that call are seen. Creation appends, resume moves to the end and
 * destroy removes, so the last element is the most recently resumed live Activity.
 */
package app.analytics2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live Activities, the top one last, and whether one is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityTracker instance;
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Incremented on start and decremented on stop, so above zero means some Activity is visible;
     * A stopping after B starts leaves it at 1.
     */
    private int started;

    public static ActivityTracker getInstance(Application app) {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                    app.registerActivityLifecycleCallbacks(instance);
                }
            }
        }
        return instance;
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivities() {
        // Returns a copy, so callers can iterate while callbacks change the list.
        return new ArrayList<>(activities);
    }

    public boolean isForeground() {
        return started > 0;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
