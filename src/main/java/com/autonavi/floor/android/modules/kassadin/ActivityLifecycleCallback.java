/*
 * Tracks activities for Kassadin. Created and destroyed activities are added to and removed from
 * ActivityStack, and the latest activity to start or resume is kept as the current one. A count of
 * started-but-not-stopped activities drives the foreground and background notifications.
 */
package com.autonavi.floor.android.modules.kassadin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Read by Kassadin.getCurrentActivity; null once the current activity stops, until another one
     * starts or resumes.
     */
    Activity mCurrentActivity;
    private static int activeCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }
        ActivityStack.add(activity);
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Started");
        mCurrentActivity = activity;
        // Only the change from 0 to 1 reports foreground. Example: A starts (0 to 1, notify true),
        // B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, notify false).
        if (activeCount == 0) {
            Kassadin.notifyLifecycleChanged(true);
        }
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        mCurrentActivity = activity;
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Stopped");
        // Cleared only when the stopping activity is the current one, so a late stop of an older
        // activity leaves the newer one in place.
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
        activeCount--;
        if (activeCount == 0) {
            Kassadin.notifyLifecycleChanged(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# SaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityStack.remove(activity);
        Log.d(Kassadin.TAG, activity.getClass().getSimpleName() + "# Destroyed");
    }
}
