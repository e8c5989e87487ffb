/*
 * Keeps one process-wide list of activities and prunes it lazily: each add or finishActivity call
 * first drops entries that are finishing or destroyed. Only getInstance is synchronized; the list
 * itself is not.
 */
package com.zenleren.brushface.util;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Keeps the live activities so that one screen can close another.
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        dropDead(null);
        // contains stops the same activity from being listed twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    // Finishes every held instance of the class and drops it.
    public void finishActivity(Class<?> cls) {
        dropDead(cls);
    }

    private void dropDead(Class<?> finishClass) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // isDestroyed exists only from API 17, so older systems judge by isFinishing alone.
            boolean gone = activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
            // Exact class match, so subclasses survive; a null class matches nothing and the pass
            // only prunes.
            if (activity.getClass() == finishClass) {
                if (!gone) {
                    activity.finish();
                }
                it.remove();
            } else if (gone) {
                it.remove();
            }
        }
    }
}
