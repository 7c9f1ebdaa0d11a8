/*
 * Wraps android.util.Log at four levels, framing each message between two boundary lines, then
 * passes the unframed tag and message with a numeric level to every registered listener. Listeners
 * live in one static set shared by all callers.
 */
package me.prinefen.log;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GLog {

    private static final String BOUNDARY_TOP =
            " \n" + "/=======================================================\\";
    private static final String BOUNDARY_BOTTOM =
            " \n" + "\\=======================================================/\n ";
    /**
     * Held in a HashSet, so adding the same listener twice keeps one entry, and callbacks run in
     * the set's iteration order rather than registration order.
     */
    private static Set<LogListener> listeners = new HashSet<>();

    /**
     * VERBOSE日志
     *
     * @param tag 标题
     * @param msg 内容
     */
    public static void v(String tag, String msg) {
        // Logged text is BOUNDARY_TOP, a newline, msg, then BOUNDARY_BOTTOM; each boundary begins
        // with a space and newline so the frame starts on its own line.
        Log.v(tag, BOUNDARY_TOP + "\n" + msg + BOUNDARY_BOTTOM);
        callback(0, tag, msg);
    }

    /**
     * INFO日志
     *
     * @param tag 标题
     * @param msg 内容
     */
    public static void i(String tag, String msg) {
        Log.i(tag, BOUNDARY_TOP + "\n" + msg + BOUNDARY_BOTTOM);
        callback(1, tag, msg);
    }

    /**
     * WARN日志
     *
     * @param tag 标题
     * @param msg 内容
     */
    public static void w(String tag, String msg) {
        Log.w(tag, BOUNDARY_TOP + "\n" + msg + BOUNDARY_BOTTOM);
        callback(2, tag, msg);
    }

    /**
     * ERROR日志
     *
     * @param tag 标题
     * @param msg 内容
     */
    public static void e(String tag, String msg) {
        Log.e(tag, BOUNDARY_TOP + "\n" + msg + BOUNDARY_BOTTOM);
        callback(3, tag, msg);
    }


    public static void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners get the raw msg without the frame; level is 0 for v, 1 for i, 2 for w and 3 for e.
     */
    private static void callback(int level, String tag, String msg) {
        for (LogListener listener : listeners) {
            listener.log(level, tag, msg);
        }
    }


    public interface LogListener {
        void log(int level, String tag, String msg);
    }
}
