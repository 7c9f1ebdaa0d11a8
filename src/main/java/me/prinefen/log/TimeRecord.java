/*
 * Measures the elapsed wall-clock time of nested code blocks per thread. push stores a start time
 * on a thread-local stack and poll pops the latest one, so calls must pair in last-in-first-out
 * order on the same thread. poll gives the times to onPollDelegate when set; otherwise it logs the
 * names and duration through GLog, with a warning and an overTimeListener call for slow looper
 * threads.
 */
package me.prinefen.log;

import android.os.Looper;

import java.util.Stack;

/**
 * 耗时代码检测工具
 * 在某个代码块前调用push()方法，代码块后调用poll(String className，String methodName)方法
 * poll(String className，String methodName)方法会打印出该代码块的执行时间
 */
public class TimeRecord {
    /**
     * Each thread gets its own stack, created on its first push, so nested pairs on one thread
     * match innermost first.
     */
    private static ThreadLocal<Stack<Long>> timeRecord = new ThreadLocal<>();
    /**
     * 设置后由它接收耗时结果，替代默认的日志输出
     */
    public static OnPollDelegate onPollDelegate;
    /**
     * 在有Looper的线程中，如果耗时超过100ms，回调此接口
     */
    public static OnOvertimeListener overTimeListener;

    /**
     * 记录代码执行的起止时间，用于调试代码的运行效率
     * 记录开始时间
     */
    public static void push() {
        long startTime = System.currentTimeMillis();
        Stack<Long> stack = timeRecord.get();
        if (stack == null) {
            stack = new Stack<>();
            timeRecord.set(stack);
        }
        stack.push(startTime);
    }

    /**
     * 记录结束时间,并处理
     */
    public static void poll(String targetType, String behaviorName) {
        long endTime = System.currentTimeMillis();
        Stack<Long> stack = timeRecord.get();
        if (null == stack) {
            // A poll on a thread that never pushed reports nothing.
            return;
        }
        // Pops the most recent push on this thread; if every push has already been polled,
        // Stack.pop throws EmptyStackException.
        long restoreStartTime = stack.pop();
        long time = endTime - restoreStartTime;

        if (null != onPollDelegate) {
            onPollDelegate.onPoll(restoreStartTime, endTime, time);
        } else {
            String content = "类名: " + targetType + "\n" +
                    "方法名: " + behaviorName + "\n" +
                    "耗时: " + time + "ms";
            // myLooper returns the current thread's looper, so this holds on any thread with a
            // looper; e.g. 150 ms there warns, while 150 ms on a plain thread logs verbose.
            boolean isMainThread = Looper.myLooper() != null && Looper.myLooper().getThread() == Thread.currentThread();
            if (isMainThread && time > 100) {
                if (null != overTimeListener) {
                    overTimeListener.onOvertime();
                }
                GLog.w("耗时统计-超时警告", content);
            } else {
                GLog.v("耗时统计", content);
            }
        }
    }

    public interface OnPollDelegate {
        void onPoll(long startTime, long endTime, long time);
    }

    public interface OnOvertimeListener {
        void onOvertime();
    }
}
