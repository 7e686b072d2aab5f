/*
 * Process-wide registry that holds activities through weak references, so registering an activity
 * does not keep it in memory. A separately set reference names the current activity. addActivity
 * and removeActivity maintain the list, while setCurrentActivity and getCurrentActivity manage
 * only the current reference, which removeActivity never clears.
 */
package com.brivolia.touchretouch.history;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final List<WeakReference<Activity>> activities;
    private WeakReference<Activity> currentRef;

    private ActivityTracker() {
        // The synchronized wrapper makes each single add, get or remove call thread-safe.
        activities = Collections.synchronizedList(new ArrayList<WeakReference<Activity>>());
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public Activity getCurrentActivity() {
        // Returns null if no activity was ever set or if the referenced activity has been
        // garbage-collected.
        return currentRef == null ? null : currentRef.get();
    }

    public void removeActivity(Activity activity) {
        // Scans from newest to oldest and removes only the first match, so an activity added twice
        // needs two removals. Entries whose referent was collected are not purged here.
        for (int i = activities.size() - 1; i >= 0; i--) {
            WeakReference<Activity> ref = activities.get(i);
            if (ref.get() == activity) {
                activities.remove(i);
                break;
            }
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentRef = new WeakReference<Activity>(activity);
    }
}
