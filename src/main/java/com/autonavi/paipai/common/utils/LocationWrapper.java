/*
 * Forwards subway photo collection to the com.data.carrier_v5 collector. Each method fetches
 * CollectorInterface for the application context and issues one call, keyed by the station task
 * id. The intended order is start after each photo, then either upload or delete for the task, and
 * destory when collection ends.
 */
package com.autonavi.paipai.common.utils;

import com.autonavi.paipai.common.ConApplication;
import com.data.carrier_v5.CollectorInterface;
import com.data.carrier_v5.ICollectorInterface;
import com.data.carrier_v5.bean.PhotoInfo;

/**
 * 地铁采集封装: after each subway photo the Wi-Fi, cell and GPS collection of
 * com.data.carrier_v5 runs for the task; its data is uploaded or deleted with the task.
 */
public class LocationWrapper {

    private static final String TAG = "LocationWrapper";

    /**
     * 开始采集
     *
     * @param photoID       照片文件名
     * @param gateName      出入口名称
     * @param stationName   站点名称
     * @param taskStationID 站点任务id
     */
    public void start(String photoID, String gateName, String stationName, String taskStationID) {
        // PhotoInfo takes its arguments in a different order from this method: photoID,
        // taskStationID, gateName, stationName. Reordering these parameters must keep that
        // mapping.
        CollectorInterface.getInstance(ConApplication.getContext())
                .startSubwayCollect(new PhotoInfo(photoID, taskStationID, gateName, stationName));
    }

    /**
     * 上传采集数据; the result comes back on the upload thread and is logged.
     */
    public void upload(final String taskStationID) {
        CollectorInterface.getInstance(ConApplication.getContext()).uploadSubwayCollect(taskStationID,
                new ICollectorInterface.SubwayUploadCollectListener() {
                    @Override
                    public void onUploadResult(boolean succ) {
                        // The result is only logged and never reaches the caller, so a failed
                        // upload is not retried here.
                        LogUtil.i(TAG, "upload " + taskStationID + " : " + succ);
                    }
                });
    }

    /**
     * 删除该任务的采集数据
     */
    public void delete(String taskStationID) {
        // Removes everything the collector stored for this task id, whether or not it was
        // uploaded.
        CollectorInterface.getInstance(ConApplication.getContext()).deleteAllByTaskStationID(taskStationID);
    }

    /**
     * 释放采集资源
     */
    public void destory() {
        // Releases the collector instance; call it after the task's uploads or deletes.
        CollectorInterface.getInstance(ConApplication.getContext()).destroy();
    }
}
