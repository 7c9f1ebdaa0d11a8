/*
 * Each instance owns one location client, and the listener is fixed when the instance is built.
 * Call startLocation to begin periodic fixes and destoryLocation when done. After destroy the
 * client is null, so later start calls return without doing anything.
 */
package com.autonavi.collection.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位封装: one AMapLocationClient per instance, fixes go to the listener given at creation.
 */
public class AmapLocationUtil {

    /**
     * Interval of startLocation() without an argument.
     */
    private static final long DEFAULT_INTERVAL = 2000L;

    private AMapLocationClient locationClient;

    public AmapLocationUtil(Context context, AMapLocationListener listener) {
        // The application context is used so that the client does not hold a short-lived Context
        // such as an Activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationListener(listener);
    }

    /**
     * 开始定位, every 2 s.
     */
    public void startLocation() {
        startLocation(DEFAULT_INTERVAL);
    }

    /**
     * 开始定位
     *
     * @param interval 定位间隔(毫秒)
     */
    public void startLocation(long interval) {
        if (locationClient == null) {
            return;
        }
        // A new option object is built on every call, so only the interval is set and every other
        // option keeps its default. For example, startLocation(5000) after startLocation() hands
        // the client a 5 s option in place of the 2 s one.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(interval);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * 停止并销毁定位; the instance gives no more fixes afterwards.
     */
    public void destoryLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy after stopLocation releases the client. Setting the field to null then
            // makes later start and destroy calls no-ops.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
