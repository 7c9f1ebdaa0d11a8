/*
 * Keeps one collector running across processes by exchanging broadcasts that carry the sender's
 * process name. A process announces a start with sendStartCollectBroadcast and a stop with
 * sendStopCollectBroadcast. Each registered receiver compares the sender's rank from
 * PriorityConfig with its own, then either stops its collection or schedules a delayed restart
 * through the callback given at the first getInstance. sendStartCollectBroadcast must run before
 * any stop broadcast is handled, because it alone creates the Handler and runnable that the stop
 * handling posts with.
 */
package com.data.carrier_v5.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.data.carrier_v5.commons.configuration.PriorityConfig;

public class AvoidMultipleController {

    private static final String BROADCAST_BUNDLE_KEY_PROCESS_NAME = "process_name";
    private static AvoidMultipleController mInstance;
    private AvoidMultipleBroadcastReceiver mAvoidMultipleBroadcastReceiver;
    private Context mContext;
    private Handler mCollectWorkHandler;
    private StartCollectRunnable mStartCollectRunnable;
    private PriorityConfig mPriorityConfig;

    private IStartOrStopCollectCallBack mICallBack;

    private AvoidMultipleController(Context context, IStartOrStopCollectCallBack iCallBack) {
        mContext = context;
        mICallBack = iCallBack;
    }

    /**
     * Double-checked creation: the arguments of later calls are ignored, so the first caller's
     * Context and callback stay for the life of the process.
     */
    public static AvoidMultipleController getInstance(@Nullable Context context, IStartOrStopCollectCallBack iCallBack) {
        if (mInstance == null) {
            synchronized (AvoidMultipleController.class) {
                if (mInstance == null) {
                    mInstance = new AvoidMultipleController(context, iCallBack);
                }
            }
        }
        return mInstance;
    }

    public void sendStartCollectBroadcast() {
        if (mPriorityConfig == null) {
            mPriorityConfig = new PriorityConfig();
        }
        if (mCollectWorkHandler == null) {
            // Handler() binds to the calling thread's looper, so delayed starts run on that
            // thread.
            mCollectWorkHandler = new Handler();
        }
        if (mStartCollectRunnable == null) {
            mStartCollectRunnable = new StartCollectRunnable();
        }
        // Nothing is sent when the name is empty or missing, since receivers drop intents without
        // a name.
        if (mPriorityConfig.isValid()) {
            Intent intent = new Intent(AvoidMultipleBroadcastReceiver.ACTION_AVOID_MULTIPLE_START_COLLECT);
            intent.putExtra(BROADCAST_BUNDLE_KEY_PROCESS_NAME, mPriorityConfig.getMyProcessName());
            mContext.sendBroadcast(intent);
        }
    }

    public void sendStopCollectBroadcast() {
        if (mPriorityConfig == null) {
            mPriorityConfig = new PriorityConfig();
        }
        // Unlike the start broadcast, this is sent without checking isValid. An intent carrying a
        // null name is then dropped at onReceive.
        Intent intent = new Intent(AvoidMultipleBroadcastReceiver.ACTION_AVOID_MULTIPLE_STOP_COLLECT);
        intent.putExtra(BROADCAST_BUNDLE_KEY_PROCESS_NAME, mPriorityConfig.getMyProcessName());
        mContext.sendBroadcast(intent);
    }

    public void registerAvoidMultipleCollectReceiver() {
        if (mAvoidMultipleBroadcastReceiver == null) {
            mAvoidMultipleBroadcastReceiver = new AvoidMultipleBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AvoidMultipleBroadcastReceiver.ACTION_AVOID_MULTIPLE_START_COLLECT);
        filter.addAction(AvoidMultipleBroadcastReceiver.ACTION_AVOID_MULTIPLE_STOP_COLLECT);

        // This process also receives its own broadcasts, which is why the handlers compare names
        // with isSelf.
        mContext.registerReceiver(mAvoidMultipleBroadcastReceiver, filter);
    }

    public void unregisterAvoidMultipleCollectReceiver() {
        if (mAvoidMultipleBroadcastReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(mAvoidMultipleBroadcastReceiver);
        mAvoidMultipleBroadcastReceiver = null;
    }

    private void processStartCollectBroadcast(String processName) {

        // 停止自己
        int targetPriority = mPriorityConfig.processNameTransformPriority(processName);
        if (mICallBack.isStart()) {
            if (mPriorityConfig.isHighPriority(targetPriority)) {
                mICallBack.stopCollect();
            } else if (mPriorityConfig.isSamePriority(targetPriority)) {
                if (!mPriorityConfig.isSelf(processName)) {
                    mICallBack.stopCollect();
                }
            } else if (mPriorityConfig.isLowPriority(targetPriority)) {
                // Re-announcing delivers a higher-ranked start to the lower-ranked sender, which
                // then stops itself.
                sendStartCollectBroadcast();
            }
        }
    }

    /**
     * Runs only while this process is idle, and picks a start delay from the sender's rank. A
     * higher rank gives 0 ms, an equal rank with another name 5,000 ms, and a lower rank 10,000
     * ms. Its own echoed stop schedules nothing. For example, a same-priority peer stopping makes
     * this process start 5 s later.
     */
    private void processStopCollectBroadcast(String processName) {
        // 启动自己
        long startCollectDelay = 0;
        int targetPriority = mPriorityConfig.processNameTransformPriority(processName);

        if (!mICallBack.isStart()) {
            // The empty branch keeps startCollectDelay at 0, so collection starts at once after a
            // higher-ranked process stops.
            if (mPriorityConfig.isHighPriority(targetPriority)) {
            } else if (mPriorityConfig.isSamePriority(targetPriority)) {
                if (mPriorityConfig.isSelf(processName)) {
                    return;
                } else {
                    startCollectDelay = 5 * 1000;
                }
            } else if (mPriorityConfig.isLowPriority(targetPriority)) {
                startCollectDelay = 10 * 1000;
            }

            synchronized (AvoidMultipleController.class) {
                // While one start is pending, isDelaying blocks a second post, so several stop
                // broadcasts within the delay lead to one startCollect.
                if (!mStartCollectRunnable.isDelaying) {
                    mStartCollectRunnable.isDelaying = true;
                    mCollectWorkHandler.postDelayed(mStartCollectRunnable, startCollectDelay);
                }
            }
        }
    }

    public interface IStartOrStopCollectCallBack {
        void stopCollect();

        void startCollect();

        boolean isStart();
    }

    private class AvoidMultipleBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_AVOID_MULTIPLE_START_COLLECT = "amap.carrier.data.AVOID_MULTIPLE_START_COLLECT";
        public static final String ACTION_AVOID_MULTIPLE_STOP_COLLECT = "amap.carrier.data.AVOID_MULTIPLE_STOP_COLLECT";

        /**
         * 收到开启广播中的进程名字 只要Priority比自己高 若自己处于开启状态 则会关闭自己 只要Priority比自己低 若自己处于开启状态 则会重新广播自己的进程名
         * Priority相同 且进程名不同 若自己处于开启状态 则会关闭自己 Priority相同 且进程名相同 无视此广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String targetProcessName = intent.getStringExtra(BROADCAST_BUNDLE_KEY_PROCESS_NAME);
            // Intents missing the action or the name are ignored.
            if (action == null || targetProcessName == null) {
                return;
            }

            if (ACTION_AVOID_MULTIPLE_START_COLLECT.equals(action)) {
                processStartCollectBroadcast(targetProcessName);
            } else if (ACTION_AVOID_MULTIPLE_STOP_COLLECT.equals(action)) {
                processStopCollectBroadcast(targetProcessName);
            }
        }
    }

    private class StartCollectRunnable implements Runnable {

        /**
         * True from posting until run finishes; it is read and written only under the
         * AvoidMultipleController.class lock.
         */
        private boolean isDelaying;

        @Override
        public void run() {
            synchronized (AvoidMultipleController.class) {
                // Drops any other queued copy of this runnable before collection starts, then
                // clears isDelaying so a later stop broadcast can schedule again.
                mCollectWorkHandler.removeCallbacks(mStartCollectRunnable);
                mICallBack.startCollect();
                isDelaying = false;
            }
        }
    }
}
