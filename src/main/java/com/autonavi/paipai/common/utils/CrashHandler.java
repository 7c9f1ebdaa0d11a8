/*
 * Installs itself as the process-wide default uncaught-exception handler and chains to the handler
 * that was there before. On a crash it appends a timestamped report to a crash file. The file goes
 * under external storage when that is mounted, otherwise under the app's files directory. init
 * must run before a crash for the previous handler to be kept and for the internal-storage path to
 * have a context.
 */
package com.autonavi.paipai.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息（时间、设备、调用栈）追加到 CollectionData/log/crash，
 * 再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The handler that was installed before init; a crash is passed on to it after logging.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept to avoid holding an Activity in this static singleton;
        // the passed context is used only if there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again must not record this handler as its own predecessor, which would make
        // uncaughtException recurse forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing the report is swallowed so that the original handler still
        // runs and the process terminates as usual.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable ignored) {
        }
        // With no previous handler the method simply returns after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), "CollectionData/log");
        } else {
            dir = new File(context.getFilesDir(), "log");
        }
        // If the log directory cannot be created, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // FileWriter is opened in append mode, so each crash adds to the same crash file.
        PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash"), true));
        try {
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            pw.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            pw.println("thread: " + thread.getName());
            // The full stack trace, including the cause chain, is written to the file instead of
            // to logcat.
            ex.printStackTrace(pw);
            pw.println();
        } finally {
            pw.close();
        }
    }
}
