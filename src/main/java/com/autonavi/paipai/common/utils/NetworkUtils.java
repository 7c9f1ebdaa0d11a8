/*
 * Reports whether the device has a connected active network, taking the application Context from
 * ConApplication so callers need not pass one. A missing Context, a missing service or no active
 * network all count as not connected.
 */
package com.autonavi.paipai.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.paipai.common.ConApplication;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isConnected() {
        Context context = ConApplication.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
