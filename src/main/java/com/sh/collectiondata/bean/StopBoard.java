/*
 * Holds one line entry of a stop task: the task and line ids, line and key names, current, next,
 * first and last stop names, collect flags, and the current station position. Gson fills the
 * annotated fields, and the no-argument constructor keeps the -1 and empty defaults for keys a
 * reply lacks.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StopBoard implements Serializable {

    private static final long serialVersionUID = -2095470739791471509L;
    /**
     * -1 and the string "-1" mark values not yet set.
     */
    public int id = -1;
    public int stopTaskId = -1;
    @SerializedName("taskLineId")
    public int taskLineId = -1;
    public String newStopBoardId = "";
    public int lineType = -1;

    @SerializedName("lineName")
    public String lineName = "-1";
    @SerializedName("keyName")
    public String keyName = "";
    @SerializedName("stationName")
    public String stationName = "-1";
    /**
     * The JSON keys differ from the field names here: nextStationName, frontName and terminalName
     * fill nextStopName, firstStopName and lastStopName.
     */
    @SerializedName("nextStationName")
    public String nextStopName = "";
    @SerializedName("frontName")
    public String firstStopName = "";
    @SerializedName("terminalName")
    public String lastStopName = "";
    public String remark = "";
    @SerializedName("isCollect")
    public int isCollect = -1;
    @SerializedName("mustColl")
    public String mustColl;
    @SerializedName("currentStationX")
    public double currentStationX = -1;
    @SerializedName("currentStationY")
    public double currentStationY = -1;
    public int boardStatus = -1;

    /**
     * subwayInfoType表示站牌的类型
     */

    @SerializedName("subwayInfoType")
    public int subwayInfoType;


    public String stationId;


    public StopBoard() {
    }

    /**
     * Fills only the two task ids; every other field keeps its default.
     */
    public StopBoard(int stopTaskId, int taskLineId) {
        this.stopTaskId = stopTaskId;
        this.taskLineId = taskLineId;
    }

    /**
     * String codes for sign types, in a direct_* group and a property_* group; nothing in this
     * class reads them.
     */
    public static final String type_direct_all = "direct_all";
    public static final String type_direct_house = "direct_house";
    public static final String type_direct_ground = "direct_ground";
    public static final String type_porperty_all = "property_all";
    public static final String type_porperty_in = "property_in";
    public static final String type_porperty_out = "property_out";
}
