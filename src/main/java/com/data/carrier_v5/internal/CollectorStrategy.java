/*
 * getInstance is synchronized, so only one instance is ever made. The settings are plain fields
 * that callers read and write directly. The static utdid and sensorCollectIsUsered are used
 * without the instance.
 */
package com.data.carrier_v5.internal;

import android.content.Context;

/**
 * The collector's shared settings: the distances (m) a device must move before Wi-Fi and cell
 * data are taken again, the uploaded traffic counters, the device tag and the sensor-used flag.
 */
public class CollectorStrategy {
    public static String utdid = "";
    public static boolean sensorCollectIsUsered = false;

    private static CollectorStrategy sInstance;

    /**
     * Starts at 10 m for Wi-Fi and 100 m for cell.
     */
    public int minDistatnceWifi = 10;
    public int minDistatnceCell = 100;
    private long uploadedWifiFlow;
    private long uploadedGprsFlow;
    /**
     * Starts as enabled; setEnabled only changes the flag and leaves it to callers to check it.
     */
    private boolean enabled = true;

    private CollectorStrategy() {
    }

    public static synchronized CollectorStrategy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CollectorStrategy();
        }
        return sInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getUploadedWifiFlow() {
        return uploadedWifiFlow;
    }

    public void setUploadedWifiFlow(long flow) {
        uploadedWifiFlow = flow;
    }

    public long getUploadedGprsFlow() {
        return uploadedGprsFlow;
    }

    public void setUploadedGprsFlow(long flow) {
        uploadedGprsFlow = flow;
    }
}
