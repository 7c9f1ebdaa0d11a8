/*
 * Process-wide entry point that must be set up with init. It exposes the current activity, the
 * activity list and whether any activity is started, and passes foreground and background changes
 * on to registered observers. ActivityLifecycleCallback supplies the data and calls
 * notifyLifecycleChanged, while the observer set is shared static state guarded by a lock.
 */
package com.autonavi.floor.android.modules.kassadin;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Kassadin {
    static final String TAG = "Kassadin";
    private static Kassadin instance;

    private ActivityLifecycleCallback mCallback;

    public static Kassadin getInstance() {
        if (instance == null) {
            // getInstance throws until init has run.
            throw new IllegalStateException("调用 Kassadin#getInstance() 之前需要调用 Kassadin#init(Application) 进行初始化！");
        }
        return instance;
    }

    public static synchronized void init(Application application) {
        // Each call creates a fresh instance and registers another callback with the application.
        instance = new Kassadin();
        instance.mCallback = new ActivityLifecycleCallback();
        application.registerActivityLifecycleCallbacks(instance.mCallback);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mCallback.mCurrentActivity;
    }

    /**
     * 保证线程安全
     */
    private static ReentrantLock lock = new ReentrantLock();
    private static Set<OnApplicationLifecycleObserver> lifecycleObservers = new HashSet<>();
    /**
     * Null observers are ignored, and the set drops duplicates, so adding the same observer twice
     * still gives one notification.
     */
    public void addApplicationLifecycleObserver(OnApplicationLifecycleObserver observer) {
        if (observer == null) {
            return;
        }
        lock.lock();
        try {
            lifecycleObservers.add(observer);
        } finally {
            lock.unlock();
        }
    }

    public void removeApplicationLifecycleObserver(OnApplicationLifecycleObserver observer) {
        lock.lock();
        try {
            lifecycleObservers.remove(observer);
        } finally {
            lock.unlock();
        }
    }

    private static boolean isActive = false;
    /**
     * 在进入前后台时被调用
     */
    static void notifyLifecycleChanged(boolean active) {
        // Set before the observers run, so isUiActive already reports the new state inside their
        // callbacks.
        isActive = active;
        lock.lock();
        // Iterates over a copy so an observer may add or remove observers during its callback.
        // Exceptions are caught so one failing observer does not stop the others.
        for (OnApplicationLifecycleObserver observer : new HashSet<>(lifecycleObservers)) {
            try {
                observer.onLifecycleChanged(active);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lock.unlock();
        if (active) {
            Log.i(TAG, "进入前台");
        } else {
            Log.i(TAG, "进入后台");
        }
    }

    public boolean isUiActive() {
        return isActive;
    }

    public List<Activity> getActivityList() {
        return ActivityStack.copyActivities();
    }

    /**
     * Application 前后台切换观察者
     */
    public interface OnApplicationLifecycleObserver {
        /**
         * 在进入前后台时被调用
         */
        void onLifecycleChanged(boolean foreground);
    }
}
