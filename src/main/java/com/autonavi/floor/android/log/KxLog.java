/*
 * Wraps Android logging so that verbose, debug, info and warning output appears only when
 * KxEnvironment.debuggable is true, while errors always log. The format variants prepend a
 * timestamp taken from a shared static formatter and date field.
 */
package com.autonavi.floor.android.log;

import android.util.Log;

import com.autonavi.floor.android.KxEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KxLog {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ", Locale.CHINA);
    private static Date date;

    public static void v(String tag, Object log) {
        // Null messages are dropped. Before KxEnvironment.init runs, debuggable is false, so
        // nothing is logged.
        if (KxEnvironment.debuggable && (log != null)) {
            Log.v(tag, log.toString());
        }
    }

    public static void d(String tag, Object log) {
        if (KxEnvironment.debuggable && (log != null)) {
            Log.d(tag, log.toString());
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (!KxEnvironment.debuggable) return;
        // A call with no format arguments passes an empty array rather than null, so it still
        // logs.
        if (args == null) return;
        date = new Date();
        String content = String.format(format, args);
        content = dateFormat.format(date) + content;
        Log.d(tag, content);
    }

    public static void i(String tag, Object log) {
        if (KxEnvironment.debuggable && (log != null)) {
            Log.i(tag, log.toString());
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (!KxEnvironment.debuggable) return;
        if (args == null) return;
        date = new Date();
        String content = String.format(format, args);
        content = dateFormat.format(date) + content;
        Log.w(tag, content);
    }

    public static void w(String tag, String message) {
        if (!KxEnvironment.debuggable) return;
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        // Logged regardless of the debuggable flag.
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
