/*
 * Process-wide entry point that starts and stops location tracking and returns the latest point.
 * It chooses between LocationUtils and the LocationService/TraceService pair according to
 * LocationUtils.isNewLocation. It also holds the static coordinate conversion that LocationService
 * uses when it turns fixes into Points.
 */
package com.autonavi.collection.location;

import android.content.Context;
import android.content.Intent;

import com.autonavi.MarsCoordinate.Jni_wgs2gcj;
import com.autonavi.paipai.common.utils.LocationUtils;

import java.math.BigDecimal;

/**
 * 功能描述: 定位管理者接口<br>
 */
public class MLocationManager {
    private static String TAG = "LocationManager";

    private Context mContext = null;

    public static final int GPS_STATE_DISCONNECT = 0;
    public static final int GPS_STATE_SEARCHING = 1;
    public static final int GPS_STATE_CONNECT_FIXING = 2;
    public static final int GPS_STATE_CONNECT_FIXED = 3;

    private static MLocationManager locationManager;

    private MLocationManager(Context context) {
        mContext = context;
    }

    /**
     * Creates one instance on first use; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static MLocationManager getInstance(Context context) {
        if (locationManager == null) {
            locationManager = new MLocationManager(context);
        }
        return locationManager;
    }

    /**
     * 启动定位
     *
     * @param b                    是否输出日志
     * @param logWriteToSdcardFlag 日志是否同时写入sdcard
     */
    public void startPositioning(boolean b, boolean logWriteToSdcardFlag) {
        // Sets MyLog's global switches, so they affect logging across the whole package and not
        // just this call.
        MyLog.logFlag = b;
        MyLog.logWriteToSdcardFlag = logWriteToSdcardFlag;
        MyLog.e(TAG, "startPositioning_start");
        if (LocationUtils.isNewLocation) {
            LocationUtils.getInstance().startAndBindService();
        } else {
            Intent intent = new Intent(mContext, LocationService.class);
            intent.setAction("OpenLocationService");
            mContext.startService(intent);
            MyLog.e(TAG, "startPositioning_end");
        }
    }

    /**
     * 停止定位
     */
    public void stopPositioning() {
        if (LocationUtils.isNewLocation) {
            LocationUtils.getInstance().unBindAndStopService();
        } else {
            // The action has no effect on stopService; the intent only names the service
            // component.
            Intent intent = new Intent(mContext, LocationService.class);
            intent.setAction("OpenLocationService");
            mContext.stopService(intent);
        }
    }


    public Point getRealTimeLocation(boolean ignoreTime) {
        Point currentPoint = null;
        if (LocationUtils.isNewLocation) {
            currentPoint = LocationUtils.getInstance().getCurrentPoint("MLocationManager->getRealTimeLocation->getCurrentPoint()");
        } else {
            // In the older path the point is whatever TraceService last stored, which is null
            // after a "LocationFaid" report or before any fix arrives.
            currentPoint = TraceService.getCurrentPoint();
        }
        if (currentPoint != null) {
            MyLog.e(TAG, currentPoint.toString());
            return currentPoint;
        } else {
            return null;
        }
    }
    /**
     * Takes longitude and latitude and returns the converted pair in the same order. Both values
     * are rounded to 5 decimals with rounding mode 4 (ROUND_HALF_UP) only when the native call
     * returns 0, e.g. 116.4037461 becomes 116.40375. Otherwise the array is returned as the native
     * call left it.
     */
    public static double[] gpsinfoOffset(double longitude, double latitude) {
        double[] wgs = new double[2];
        double[] gcj = new double[2];
        wgs[0] = longitude;
        wgs[1] = latitude;
        if (0 == Jni_wgs2gcj.getInstance().wgs2gcj(wgs, gcj, 10000)) {
            gcj[0] = new BigDecimal(gcj[0]).setScale(5, 4).doubleValue();
            gcj[1] = new BigDecimal(gcj[1]).setScale(5, 4).doubleValue();
        }
        return gcj;

    }
}
