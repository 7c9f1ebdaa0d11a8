/*
 * Decides whether a named collection may run by combining a cloud-config switch with a minimum gap
 * since the last success, kept as a timestamp in the "app_pref" shared preferences. Callers check
 * isCollOpen before collecting and call notifyCollSuccess afterwards, which restarts the gap. One
 * instance is shared through a weak reference, so it can be garbage-collected when unused and is
 * rebuilt on the next call.
 */
package com.data.carrier_v5.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.data.carrier_v5.commons.configuration.CloudConfig;
import com.data.carrier_v5.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CollSwitchManager {

    private Context mContext;
    private final HashMap<String, CollSwitchParam> mCollConf;

    /**
     * Read without the lock on the fast path, then checked again under mLock so two threads cannot
     * each create an instance while the reference is empty.
     */
    private static volatile WeakReference<CollSwitchManager> mWrInstance = null;
    private static Object mLock = new Object();

    public static final String COLL_TYPE_JUMP = "coll_jump_switch";

    public static CollSwitchManager getPassiveInstance(Context ctx) {
        CollSwitchManager cs = mWrInstance != null ? mWrInstance.get() : null;
        if (cs != null) {
            return cs;
        }

        synchronized(mLock) {
            cs = (mWrInstance != null) ? mWrInstance.get() : null;
            if (cs != null) {
                return cs;
            } else {
                cs = new CollSwitchManager(ctx);
                mWrInstance = new WeakReference<>(cs);
                return cs;
            }
        }
    }

    private CollSwitchManager(Context ctx) {
        mContext = Tools.getAppContext(ctx);
        mWrInstance = new WeakReference<>(this);
        // The jump entry's interval is 10 × 24 × 3600 × 1000 = 864,000,000 ms, which is ten days.
        mCollConf = new HashMap<>();
        // 配置各个采集项对应的 最新采集成功时间sp值的key、两次采集允许的时间间隔
        mCollConf.put(COLL_TYPE_JUMP, new CollSwitchParam(COLL_TYPE_JUMP, COLL_TYPE_JUMP + "_last_time", 10 * 24 * 3600 * 1000L));
    }

    /**
     * Unregistered types return false; for the jump type conf must be non-null, since its switch
     * is read.
     */
    public boolean isCollOpen(String collType, CloudConfig conf) {
        CollSwitchParam csp = mCollConf.get(collType);
        if (csp != null) {
            return isCollOpenInner(csp, conf);
        } else {
            return false;
        }
    }

    public void notifyCollSuccess(String collType) {
        CollSwitchParam csp = mCollConf.get(collType);
        if (csp != null) {
            notifyCollSuccessInner(csp);
        }
    }

    private void notifyCollSuccessInner(CollSwitchParam csp) {
        SharedPreferences sp = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but a read right after in the same process
        // already sees the new value.
        sp.edit().putLong(csp.spLastestCollTime, System.currentTimeMillis()).apply();
    }

    private boolean isCollOpenInner(CollSwitchParam csp, CloudConfig conf) {
        // 根据云控，判断此次采集是否关闭
        if (COLL_TYPE_JUMP.equals(csp.collName)) {
            if (!conf.getGpsJumpSwitchState()) {
                return false;
            }
        }

        // 配置 采集时间间隔为 <= 0 视为无限制采集
        if (csp.collInterval <= 0) {
            return true;
        }

        SharedPreferences sp = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        long lastestCollTime = sp.getLong(csp.spLastestCollTime, -1);

        // 最新采集成功时间，还未初始化，允许采集
        if (lastestCollTime < 0) {
            return true;
        }

        long diff = System.currentTimeMillis() - lastestCollTime;
        // A negative gap means the stored time is ahead of the clock; collection is then allowed
        // rather than blocked until the clock catches up.
        if (diff < 0) {
            return true;
        }

        // The comparison is strict: with the jump interval, a success at time t allows the next
        // run only after t + 864,000,000 ms.
        return diff > csp.collInterval;
    }

    static class CollSwitchParam {
        String collName;
        String spLastestCollTime;
        long collInterval;

        public CollSwitchParam(String collName, String spLastestCollTime, long collInterval) {
            this.collName = collName;
            this.spLastestCollTime = spLastestCollTime;
            this.collInterval = collInterval;
        }
    }
}
