/*
 * Lazily created singleton that owns a CollectorManager and a CollectorProxy built around it, and
 * routes collection start, delete and upload to them. destroy() stops the proxy and clears the
 * instance and both fields, after which getInstance builds fresh ones. startSubwayCollect rebuilds
 * whichever of the two is null.
 */
package com.data.carrier_v5;

import android.content.Context;

import com.data.carrier_v5.bean.PhotoInfo;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.internal.CollectorProxy;

/**
 * @describe: 采集后台暴露的第一个接口---所有功能均从这里入口开始
 */

public class CollectorInterface implements ICollectorInterface {

    private static CollectorInterface mInstance;
    /**
     * Guards creation and teardown of the singleton and the proxy's destroy call.
     */
    private static Object mLock = new Object();
    private Context mContext;
    private CollectorManager mCollectorManager;
    private CollectorProxy mCollectorProxy;

    /**
     * 私有化构造，保证在单例中被实例化
     *
     * @param context
     */
    private CollectorInterface(Context context) {
        this.mContext = context;
        mCollectorManager = new CollectorManager(mContext);
        mCollectorProxy = new CollectorProxy(mContext, mCollectorManager);
    }

    /**
     * 获取SDK单例对象，所有方法都从此处开始调用
     * @param context 当前上下文
     * @return SDK单例对象
     */
    public static CollectorInterface getInstance(Context context) {
        // Double-checked: the lock is taken only while no instance exists, and the context from
        // the first call is the one kept.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new CollectorInterface(context);
                }
            }
        }
        return mInstance;
    }

    private void start3rdCM(PhotoInfo userData) {
        if (mCollectorProxy != null) {
            mCollectorProxy.start3rdCM(userData);
        }
    }

    @Override
    public void destroy() {
        if (mCollectorProxy != null) {
            synchronized (mLock) {
                mCollectorProxy.destroy();
            }
        }
        if (mInstance != null) {
            synchronized (mLock) {
                if (mInstance != null) {
                    mInstance = null;
                    mCollectorManager = null;
                    mCollectorProxy = null;
                }
            }
        }
    }

    @Override
    public void startSubwayCollect(PhotoInfo userData) {
        // An existing manager is destroyed but, being non-null, is reused below; a new one is
        // built only after destroy() has nulled the field.
        if (mCollectorManager != null) {
            mCollectorManager.destroy();
        }
        if (mCollectorManager == null) {
            mCollectorManager = new CollectorManager(mContext);
        }
        if(mCollectorProxy==null){
            mCollectorProxy = new CollectorProxy(mContext, mCollectorManager);
        }
        start3rdCM(userData);
    }

    @Override
    public void deleteAllByTaskStationID( String collectID) {
        if (mCollectorManager != null) {
            mCollectorManager.destroy();
            // Runs after the manager's destroy(), and nothing happens once destroy() has cleared
            // the manager.
            mCollectorManager.deleteAllByTaskStationID( collectID);
        }
    }

    @Override
    public void uploadSubwayCollect(String taskStationID, SubwayUploadCollectListener listener) {
        if (mCollectorManager != null) {
            mCollectorManager.destroy();
        }
        // The upload runs on a new thread, so the listener is called off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The proxy is read when the thread runs; if it is null, as after destroy(),
                // failure is reported to a non-null listener.
                if (mCollectorProxy != null) {
                    mCollectorProxy.up(taskStationID, listener);
                } else {
                    if (listener != null) {
                        listener.onUploadResult(false);
                    }
                }
            }
        }.start();
    }

}
