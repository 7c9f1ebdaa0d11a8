/*
 * Process-wide mutable settings held in static fields; isCloudSwitch decides whether CloudConfig
 * reads cloud values or its built-in defaults.
 */
package com.data.carrier_v5.commons.configuration;

public class CollectConfig {
    public static int wifiScanInterval = 20;
    public static boolean isCloudSwitch = false;
    public static boolean IS_FLP_SWITCH = false;
    public static final int SUBWAY_DISTANC_TIME = 3000;
    public static final int SUBWAY_TASK_TIME = 2* 60 * 1000;
    public static String flpLicense = "";
    public static int itemSwitch = 0;
}
