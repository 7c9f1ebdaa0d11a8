/*
 * Photo record serialized both by Gson, under the @SerializedName names, and as Serializable. Gson
 * still writes the unannotated fields (id, x, y, accuracy, orientation, angle, time, crc) under
 * their own names.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo of a station, subway or point task (table stop_photo). -1 means unset: an id below 0 is
 * a photo not yet saved, and x/y of -1 are not located.
 */
public class StationPhoto implements Serializable {
    public int id = -1;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("stopTaskId")
    public int stopTaskId = -1;
    @SerializedName("stopBoardId")
    public int stopBoardId = -1;
    @SerializedName("stationId")
    public String stationId;
    /**
     * Defaults to the empty string, not null, unlike stationId.
     */
    @SerializedName("newStopBoardId")
    public String newStopBoardId = "";
    @SerializedName("photoType")
    public int photoType = -1;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("path")
    public String path;
    public double x = -1;
    public double y = -1;
    public int accuracy = -1;
    public int orientation = -1;
    public int angle = -1;
    public long time = -1;
    public String crc;
    @SerializedName("lineName")
    public String lineName;
    @SerializedName("departId")
    public int departId;

    public StationPhoto() {
    }
}
