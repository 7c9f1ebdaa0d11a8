/*
 * Reads the telephony device id and turns both a missing TelephonyManager and a permission refusal
 * into null, so callers only ever see a string or null.
 */
package com.autonavi.lib.hardware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备的硬件标识
 */
public class DeviceIdManager {

    /**
     * 返回手机的 IMEI（CDMA 手机为 MEID）；没有电话功能或无权读取时返回 null。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            // getDeviceId throws SecurityException when the app lacks the phone-state permission;
            // @SuppressLint only silences lint and does not grant it.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
