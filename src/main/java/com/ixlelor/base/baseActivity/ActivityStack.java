/*
 * Tracks open SDK activities in one static list in push order, so the last element is the top and
 * the first is the oldest. Lookup and finish helpers walk a copy of the list. Removing the last
 * remaining activity, or calling finishAll with none tracked, calls FqlPaySDK.finishPay to end the
 * pay flow.
 */
package com.ixlelor.base.baseActivity;

import android.app.Activity;

import com.ixlelor.core.FqlPaySDK;

import java.util.LinkedList;

/**
 * Activity stack used to track the SDK activities and finish them together.
 */
public class ActivityStack {

    private static LinkedList<Activity> activities = new LinkedList<>();

    public static LinkedList<Activity> getActivities() {
        // Returns a copy, so callers can finish or remove activities while iterating without
        // changing the list under them.
        return new LinkedList<>(activities);
    }

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        // An empty list is treated as the end of the pay flow.
        if (activities.size() == 0) {
            FqlPaySDK.finishPay();
        }
    }

    private static void finishActivity(Activity activity) {
        // Removing before finishing means finishPay fires from removeActivity when the final
        // activity goes.
        removeActivity(activity);
        activity.finish();
    }

    public static Activity getTopActivity() {
        Activity activity = null;
        if (activities.size() > 0) {
            activity = activities.get(activities.size() - 1);
        }
        return activity;
    }

    /**
     * A null class picks the oldest activity, a class picks its first match by name, and an empty
     * stack gives null.
     */
    public static Activity getActivityOrFirst(Class<? extends Activity> clazz) {
        Activity activity = null;
        if (activities.size() > 0) {
            if (clazz == null) {
                activity = activities.get(0);
            } else {
                activity = getActivityByClass(clazz);
            }
        }
        return activity;
    }

    public static void finishOtherActivities(Activity activity) {
        // Compares by identity and only calls finish(); the tracked list is not changed here.
        for (Activity other : getActivities()) {
            if (other == activity) {
                continue;
            }
            other.finish();
        }
    }

    public static void finishOtherActivitiesByClass(Class<? extends Activity> clazz) {
        finishOtherActivitiesByName(clazz.getName());
    }

    /**
     * Every activity whose class name matches is kept, so several instances of one class all
     * survive.
     */
    public static void finishOtherActivitiesByName(String activityName) {
        for (Activity activity : getActivities()) {
            if (activity.getClass().getName().equals(activityName)) {
                continue;
            }
            activity.finish();
        }
    }

    public static Activity getActivityByClass(Class<? extends Activity> clazz) {
        return getActivityByName(clazz.getName());
    }

    public static Activity getActivityByName(String activityName) {
        for (Activity activity : getActivities()) {
            if (activity.getClass().getName().equals(activityName)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * finishPay runs once either way: through the last removeActivity call, or directly when
     * nothing is tracked.
     */
    public static void finishAll() {
        LinkedList<Activity> list = getActivities();
        if (list.size() > 0) {
            for (Activity activity : list) {
                finishActivity(activity);
            }
        } else {
            FqlPaySDK.finishPay();
        }
    }

    public static int getActivityCount() {
        return activities.size();
    }

}
