/*
 * Contract for the collector entry point: release, start subway collection from photo data, delete
 * by task station ID, and upload with a result callback. It also holds 13 integer type codes.
 */
package com.data.carrier_v5;

import com.data.carrier_v5.bean.PhotoInfo;

public interface ICollectorInterface {
    int EXDB_LOCCOLLECTOR_TYPE = 10;
    int EXDB_CATCHE_TYPE = 2;
    int EXDB_GPSTRACK_TYPE = 1;
    int EXDB_DBSPACE_TYPE = 8;
    int EXDB_ERRORLOG_TYPE = 4;
    int EXDB_LOCINSPECTOR_TYPE = 7;
    int EXDB_NAVISCENE_TYPE = 9;
    int EXDB_OFFLINE_TYPE = 3;
    int EXDB_OFFLINEV3_TYPE = 14;
    int EXDB_PDRBURIED_TYPE = 5;
    int EXDB_SENSORGPS_TYPE = 11;
    int EXDB_SKIPPONIT_TYPE = 12;
    int EXDB_WIFIOFFLINE_TYPE = 6;

    /**
     * 释放资源
     */
     void destroy();
    void startSubwayCollect(PhotoInfo userData);
    void deleteAllByTaskStationID(String collectID);
    void uploadSubwayCollect(String taskStationID, SubwayUploadCollectListener listener);
    /**
     * CollectorInterface calls this from a worker thread.
     */
    interface SubwayUploadCollectListener{
        void onUploadResult(boolean succ);//true：上传成功，false：上传失败
    }

}
