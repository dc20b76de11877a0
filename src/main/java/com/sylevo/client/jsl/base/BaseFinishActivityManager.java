/*
 * Base activity that keeps a process-wide static list of activities and can finish every listed
 * activity whose class matches exactly. An activity enters the list only through addActivity and
 * leaves it when finished here or when its onDestroy runs.
 */
package com.sylevo.client.jsl.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类，记录打开的页面，可以按类关闭
 */
public class BaseFinishActivityManager extends Activity {
    private static final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭该类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity(Activity) removes from the same list, which
        // would break a direct for-each.
        for (Activity activity : new ArrayList<>(activities)) {
            // An exact class match, so instances of subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }
}
