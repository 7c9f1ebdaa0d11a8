/*
 * The check reads a system property by reflection on the hidden SystemProperties.get and caches
 * the answer in a static Boolean after the first call. Any reflection failure returns null, which
 * counts as false. The cache is unsynchronised, so two threads may both run the lookup, but they
 * reach the same answer.
 */
package com.autonavi.floor.android.system;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断系统是否为 MIUI：MIUI 的系统属性中有 ro.miui.ui.version.name。
 */
public class MIUI {

    private static Boolean sIsMIUI;

    public static boolean isMIUI() {
        if (sIsMIUI == null) {
            sIsMIUI = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        }
        return sIsMIUI;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
