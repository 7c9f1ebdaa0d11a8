/*
 * Immutable value tying a photo's name to the station task id, gate name and station name it
 * belongs to. All four are set once in the constructor and none is checked for null.
 */
package com.data.carrier_v5.bean;

/**
 * 地铁采集的照片信息: written into every subway packet by SubwayProvider, keyed by taskStationID.
 */
public class PhotoInfo {

    private String photoID;// 照片名称
    private String taskStationID;// 站点任务id
    private String gateName;// 出入口名称
    private String stationName;// 站点名称

    public PhotoInfo(String photoID, String taskStationID, String gateName, String stationName) {
        this.photoID = photoID;
        this.taskStationID = taskStationID;
        this.gateName = gateName;
        this.stationName = stationName;
    }

    public String getPhotoID() {
        return photoID;
    }

    public String getTaskStationID() {
        return taskStationID;
    }

    public String getGateName() {
        return gateName;
    }

    public String getStationName() {
        return stationName;
    }
}
