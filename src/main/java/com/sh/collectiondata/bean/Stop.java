/*
 * Records one stop captured along a bus line: name, line id, time, position, up to four photo
 * paths, and a stopType code. Position is kept both as numbers read from JSON (pointX, pointY) and
 * as strings. The nested StopType class names the three stopType codes.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class Stop {

    @SerializedName("stopId")
    public int stopId;
    @SerializedName("stopName")
    public String stopName;
    /**
     * The JSON key is lineId but the field is buslineId, so renaming either side breaks the
     * mapping.
     */
    @SerializedName("lineId")
    public String buslineId;
    public long stopTime;
    @SerializedName("pointX")
    public double pointX;
    @SerializedName("pointY")
    public double pointY;
    /**
     * Nothing in this class converts between these strings and pointX or pointY.
     */
    public String positionX;
    public String positionY;
    public String orientation;
    public String remark;
    public String username;
    public Long sectionId;
    public String stopPicPath1;
    public String stopPicPath2;
    public String stopPicPath3;
    public String stopPicPath4;
    /**
     * 线路起点的stopType是1000, 中点是1001， 终点是1002
     */
    public int stopType;
    public String myId;
    public String positionMoment;
    public String currentSpeed;
    /**
     * 是否是GPS定位
     */
    public int isGPSLocation;
    /**
     * 定位精度
     */
    public String accuracy;
    
    /**
     * An int flag with no constant defined here; it defaults to 0.
     */
    public int isTaskStartStop;//是否是计费起始点

    public Stop() {

    }

    /**
     * stopId and stopTime must not be null, because they are unboxed into primitive fields;
     * sectionId stays boxed and may be null. pointX, pointY, positionMoment, currentSpeed,
     * isGPSLocation, accuracy and isTaskStartStop keep their defaults.
     */
    public Stop(Integer stopId, String stopName, String buslineId,
                Long stopTime, String positionX, String positionY,
                String orientation, String remark, String username,
                Long sectionId, String stopPicPath1, String stopPicPath2,
                String stopPicPath3, String stopPicPath4, int stopType, String myId) {
        this.stopId = stopId;
        this.stopName = stopName;
        this.buslineId = buslineId;
        this.stopTime = stopTime;
        this.positionX = positionX;
        this.positionY = positionY;
        this.orientation = orientation;
        this.remark = remark;
        this.username = username;
        this.sectionId = sectionId;
        this.stopPicPath1 = stopPicPath1;
        this.stopPicPath2 = stopPicPath2;
        this.stopPicPath3 = stopPicPath3;
        this.stopPicPath4 = stopPicPath4;
        this.stopType = stopType;
        this.myId = myId;
    }

    @Override
    public String toString() {
        // Prints every field except pointX, pointY and isTaskStartStop.
        return "Stop [stopId=" + stopId + ", stopName=" + stopName
                + ", buslineId=" + buslineId + ", myId=" + myId
                + ", stopTime=" + stopTime + ", positionX=" + positionX
                + ", positionY=" + positionY + ", orientation=" + orientation
                + ", remark=" + remark + ", username=" + username
                + ", sectionId=" + sectionId + ", stopPicPath1=" + stopPicPath1
                + ", stopPicPath2=" + stopPicPath2 + ", stopPicPath3="
                + stopPicPath3 + ", stopPicPath4=" + stopPicPath4
                + ", stopType=" + stopType + ", positionMoment="
                + positionMoment + ", currentSpeed=" + currentSpeed
                + ", isGPSLocation=" + isGPSLocation + ", accuracy="
                + accuracy + "]";
    }

    /**
     * Named codes for Stop.stopType, compared by value with the int field.
     */
    public static class StopType {
        public static int START_STOP = 1000;
        public static int MIDDLE_STOP = 1001;
        public static int END_STOP = 1002;
    }

}
