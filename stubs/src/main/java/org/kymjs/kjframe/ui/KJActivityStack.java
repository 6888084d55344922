/** Stand-in for KJFrame's KJActivityStack: the stack of live SupportActivity instances. */
package org.kymjs.kjframe.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class KJActivityStack {
    private static final KJActivityStack INSTANCE = new KJActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private KJActivityStack() {
    }

    /** The single stack (create()). */
    public static KJActivityStack a() {
        return INSTANCE;
    }

    /** Pushes an activity; SupportActivity calls this in onCreate. */
    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Removes an activity; SupportActivity calls this in onDestroy. */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity on top of the stack (topActivity()), or null when none is alive. */
    public synchronized Activity c() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every activity on the stack (finishAllActivity()). */
    public void e() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
