/*
 * Every line is logged under one fixed tag. The caller's tag prefixes debug messages and serves as
 * the message for errors.
 */
package com.data.carrier_v5.utils;

import android.util.Log;

/**
 * The collector's log: debug lines only when Constants.bDebug, errors always.
 */
public class FileLog {
    private static final String TAG = "carrier_v5";

    public static void d(String tag, String msg) {
        if (Constants.bDebug) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void e(String tag, Throwable t) {
        Log.e(TAG, tag, t);
    }
}
