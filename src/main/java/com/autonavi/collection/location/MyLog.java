/*
 * Logging wrapper that prefixes each message with the calling class, method and line, then sends
 * it to logcat, to a file on external storage, or to both, depending on two static switches. The
 * caller is found by walking a fresh stack trace and skipping frames that belong to MyLog, using
 * method names collected once in the static block. File output appends a timestamped line to a
 * single Log.txt and opens and closes the file on every call.
 */
package com.autonavi.collection.location;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyLog {
    public static String MYLOG_PATH_SDCARD_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/LocationSDKLog";// 日志文件在sdcard中的路径
    public static boolean logFlag = true;// 是否打开log日志的输出
    public static boolean logWriteToSdcardFlag = false;// log日志是否同时输出到sdcard

    private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");// 日志的输出格式
    private static SimpleDateFormat logfile = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");// 日志文件格式
    private static String logfileName = "Log.txt";// 本类输出的日志文件名称
    private static String classname = MyLog.class.getName();
    /**
     * Filled by the static block with the name of every method declared in MyLog; the caller
     * search skips any frame whose method has one of these names.
     */
    private static ArrayList<String> methods = new ArrayList<String>();
    static {
        for (Method method : MyLog.class.getDeclaredMethods()) {
            methods.add(method.getName());
        }
    }

    /**
     * Each level method checks the two switches independently, so with both on, the stack walk
     * runs twice and the message goes to logcat and to the file.
     */
    public static void d(String tag, String text) {
        if (logFlag) {
            Log.d(tag, getMsgWithLineNumber(text));
        }
        if (logWriteToSdcardFlag) {
            writeLogtoFile(tag, getMsgWithLineNumber(text));
        }
    }

    public static void e(String tag, String text) {
        if (logFlag) {
            Log.e(tag, getMsgWithLineNumber(text));
        }
        if (logWriteToSdcardFlag) {
            writeLogtoFile(tag, getMsgWithLineNumber(text));
        }
    }

    public static void i(String tag, String text) {
        if (logFlag) {
            Log.i(tag, getMsgWithLineNumber(text));
        }
        if (logWriteToSdcardFlag) {
            writeLogtoFile(tag, getMsgWithLineNumber(text));
        }
    }

    public static void w(String tag, String text) {
        if (logFlag) {
            Log.w(tag, getMsgWithLineNumber(text));
        }
        if (logWriteToSdcardFlag) {
            writeLogtoFile(tag, getMsgWithLineNumber(text));
        }
    }

    public static void v(String tag, String text) {
        if (logFlag) {
            Log.v(tag, getMsgWithLineNumber(text));
        }
        if (logWriteToSdcardFlag) {
            writeLogtoFile(tag, getMsgWithLineNumber(text));
        }
    }

    public static String getMsgWithLineNumber(String msg) {
        String result = msg;
        try {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            for (StackTraceElement ste : stackTraceElements) {
                if (!classname.equals(ste.getClassName()) && !methods.contains(ste.getMethodName())) {
                    String targetClass = ste.getClassName();
                    String targetClassName = targetClass.substring(targetClass.lastIndexOf(".") + 1);
                    result = targetClassName + "->" + ste.getMethodName() + "():" + ste.getLineNumber() + "->" + msg;
                    break;
                }
            }
        } catch (Exception e) {
        }
        // If no frame qualifies or the walk throws, the bare message is returned.
        return result;
    }

    /**
     * Uses the same caller search but splits the output into a tag (the caller's simple class
     * name) and a message "method():line->msg". If no frame qualifies or the walk throws, it falls
     * back to the tag "universal tag" with the unchanged message.
     */
    public static String[] getMsgAndTagWithLineNumber(String msg) {
        try {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            for (StackTraceElement ste : stackTraceElements) {
                if (!classname.equals(ste.getClassName()) && !methods.contains(ste.getMethodName())) {
                    String className = ste.getClassName();
                    String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
                    String[] result = new String[2];
                    result[0] = classSimpleName;
                    result[1] = ste.getMethodName() + "():" + ste.getLineNumber() + "->" + msg;
                    return result;
                }
            }
        } catch (Exception e) {
        }
        return new String[]{"universal tag", msg};
    }

    public static void writeLogtoFile(String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        logfile.format(nowtime);
        // Each line has the form "date time    tag    text", with four-space separators.
        String needWriteMessage = myLogSdf.format(nowtime) + "    " + tag + "    " + text;
        File dir = new File(MYLOG_PATH_SDCARD_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last directory level; if it fails, the FileWriter below
            // throws and the error is printed, not rethrown.
            dir.mkdir();
        }
        File file = new File(MYLOG_PATH_SDCARD_DIR, logfileName);

        try {
            // Append mode keeps earlier entries, so the file grows with every write.
            FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
