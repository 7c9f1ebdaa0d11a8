/*
 * Runs code that may throw checked exceptions, printing any Exception instead of passing it on.
 */
package com.autonavi.floor.java.other;

public class SafeCall {
    public interface ThrowExceptionRunnable {
        void run() throws Exception;
    }

    public static void catchAll(ThrowExceptionRunnable t) {
        try {
            t.run();
        } catch (Exception e) {
            // Only Exception is caught; Errors still propagate to the caller.
            e.printStackTrace();
        }
    }
}
