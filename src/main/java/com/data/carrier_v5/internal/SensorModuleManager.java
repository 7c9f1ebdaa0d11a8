/*
 * For each sensor type there is a list of collector listeners and, once registered, one platform
 * SensorEventListener whose events dispatch fans out. requestSensor and removeSensor are
 * synchronized and update both maps together. dispatch runs on the sensor delivery thread: it
 * copies the list under the lock and calls listeners outside it, so a listener may add or remove
 * itself during a callback.
 */
package com.data.carrier_v5.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares one SensorManager registration per sensor type among the collector's listeners: the
 * first request of a type registers it, the last removal unregisters it.
 */
public class SensorModuleManager {

    public interface Listener {
        void onSensorChanged(int type, float[] values);
    }

    private static SensorModuleManager sInstance;
    private final SensorManager mSensorManager;
    /**
     * Listeners per sensor type, in request order and without duplicates.
     */
    private final Map<Integer, List<Listener>> mListeners = new HashMap<>();
    /**
     * The single platform listener per type; a key being present means that type is registered.
     */
    private final Map<Integer, SensorEventListener> mRegistered = new HashMap<>();

    private SensorModuleManager(Context context) {
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorModuleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensorModuleManager(context);
        }
        return sInstance;
    }

    /**
     * rate: 0 fastest, 1 game, 2 UI, 3 normal (the SensorManager delays).
     */
    public synchronized boolean requestSensor(final int type, int rate, Listener listener) {
        if (mSensorManager == null || listener == null) {
            return false;
        }
        List<Listener> list = mListeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        if (!mRegistered.containsKey(type)) {
            Sensor sensor = mSensorManager.getDefaultSensor(type);
            if (sensor == null) {
                // The listener stays in the list even though false is returned, so a later
                // removeSensor still cleans it up.
                return false;
            }
            SensorEventListener sel = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    dispatch(type, event.values);
                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {
                }
            };
            mSensorManager.registerListener(sel, sensor, rate);
            mRegistered.put(type, sel);
        }
        return true;
    }

    /**
     * The type is unregistered only when its list becomes empty. With no list at all, any platform
     * listener for the type is still removed.
     */
    public synchronized void removeSensor(int type, Listener listener) {
        List<Listener> list = mListeners.get(type);
        if (list != null) {
            list.remove(listener);
            if (!list.isEmpty()) {
                return;
            }
            mListeners.remove(type);
        }
        SensorEventListener sel = mRegistered.remove(type);
        if (sel != null && mSensorManager != null) {
            mSensorManager.unregisterListener(sel);
        }
    }

    private void dispatch(int type, float[] values) {
        List<Listener> copy;
        synchronized (this) {
            List<Listener> list = mListeners.get(type);
            if (list == null) {
                return;
            }
            // Copied under the lock so listeners run without holding it.
            copy = new ArrayList<>(list);
        }
        for (Listener l : copy) {
            // Each listener gets its own copy of the values, so one changing its array cannot
            // affect another.
            l.onSensorChanged(type, values.clone());
        }
    }
}
