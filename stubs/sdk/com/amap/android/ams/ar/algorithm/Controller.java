// Stand-in for the AMap AR sensor algorithm: there is no AR engine here, so initialisation fails.
package com.amap.android.ams.ar.algorithm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance reports onInitResult(false) on the main thread: the engine can't be had, so no
 * report ever reaches the listeners.
 */
public class Controller {
    private final List<Listener> listeners = new ArrayList<Listener>();
    private SensorMode sensorMode = SensorMode.disable;

    private Controller() {
    }

    public static Controller getInstance(Context context, final ArStatusCallback callback) {
        Controller controller = new Controller();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitResult(false);
                }
            });
        }
        return controller;
    }

    public void setSensorMode(SensorMode mode) {
        sensorMode = mode;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void start() {
    }

    public void destroy() {
        listeners.clear();
    }

    public enum SensorMode {
        disable
    }

    public interface ArStatusCallback {
        void onInitResult(boolean success);
    }

    public interface Listener {
        void onArReport(int type, Bundle data);
    }
}
