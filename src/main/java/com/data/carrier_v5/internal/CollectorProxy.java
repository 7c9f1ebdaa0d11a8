/*
 * Shields callers from the manager. Throwables are logged instead of propagated, and a null
 * manager or photo makes start3rdCM do nothing.
 */
package com.data.carrier_v5.internal;

import android.content.Context;

import com.data.carrier_v5.ICollectorInterface;
import com.data.carrier_v5.bean.PhotoInfo;
import com.data.carrier_v5.utils.FileLog;

/**
 * Between the public interface and the manager: starts a subway collection for a photo, uploads
 * a station's collected data and stops everything on destroy.
 */
public class CollectorProxy {
    private final Context mContext;
    private CollectorManager mManager;

    public CollectorProxy(Context context, CollectorManager manager) {
        mContext = context;
        mManager = manager;
    }

    public void start3rdCM(PhotoInfo photoInfo) {
        if (mManager == null || photoInfo == null) {
            return;
        }
        try {
            mManager.start(photoInfo);
        } catch (Throwable t) {
            FileLog.e("start3rdCM", t);
        }
    }

    public void up(String taskStationID, ICollectorInterface.SubwayUploadCollectListener listener) {
        boolean ok = false;
        try {
            if (mManager != null) {
                ok = mManager.up(taskStationID, listener, CollectorStrategy.getInstance(mContext));
                // After a normal return, reporting the result is left to the manager. This method
                // calls onUploadResult(false) only when there is no manager or the call threw.
                return;
            }
        } catch (Throwable t) {
            FileLog.e("up", t);
        }
        if (listener != null && !ok) {
            listener.onUploadResult(false);
        }
    }

    public void destroy() {
        if (mManager != null) {
            mManager.destroy();
        }
    }
}
