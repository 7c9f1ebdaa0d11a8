/*
 * Plain data holder for one collected bus-line attribute entry: collector, line name and end
 * stops, two long time values, a position kept as strings, orientation, remark, up to three
 * picture paths and a region code. The fields are public and can be set directly or through either
 * constructor. The shorter constructor leaves id, bus_id and buslineNewName null; the longer one
 * sets those too. toString builds a debug string of most of the fields.
 */
package com.sh.collection.busline.bean;

/**
 * 公交线路属性采集业务模块
 *
 */
public class BuslineIntelligence {
    public String username;
    public String buslineName;
    public String startStopName;
    public String endStopName;
    public long   overtime;
    public long   gpsTime;
    public String positionX;
    public String positionY;
    public String orientation;
    public String remark;
    public String picPath1;
    public String picPath2;
    public String picPath3;
    /**
     * Only the longer constructor sets this; otherwise it stays null unless assigned directly.
     */
    public String buslineNewName;
    public String adcode;
    
    /**
     * bus_id and id are set only by the longer constructor and are null after the other two.
     */
    public String bus_id;
    public String id;
    
    /**
     * Leaves every string null and both longs at 0, so callers must fill the public fields
     * themselves.
     */
    public BuslineIntelligence() {
        super();
    }

    /**
     * Argument order does not follow field order: adcode is third, right after buslineName.
     * Because most arguments are Strings, swapping two of them still compiles and silently stores
     * values in the wrong fields.
     */
    public BuslineIntelligence(String username, String buslineName,String adcode, String startStopName,
            String endStopName, long overtime, long gpsTime, String positionX,
            String positionY, String orientation, String remark, String picPath1,
            String picPath2, String picPath3) {
        super();
        this.username = username;
        this.buslineName = buslineName;
        this.adcode = adcode;
        this.startStopName = startStopName;
        this.endStopName = endStopName;
        this.overtime = overtime;
        this.gpsTime = gpsTime;
        this.positionX = positionX;
        this.positionY = positionY;
        this.orientation = orientation;
        this.remark = remark;
        this.picPath1 = picPath1;
        this.picPath2 = picPath2;
        this.picPath3 = picPath3;
    }

    /**
     * Here id comes first, bus_id fourth, adcode fifth and buslineNewName last; all other
     * arguments keep the shorter constructor's order.
     */
    public BuslineIntelligence(String id, String username, String buslineName,String bus_id,String adcode,
            String startStopName, String endStopName, long overtime, long gpsTime,
            String positionX, String positionY, String orientation, String remark,
            String picPath1, String picPath2, String picPath3, String buslineNewName) {
        super();
        this.id = id;
        this.username = username;
        this.buslineName = buslineName;
        this.bus_id = bus_id;
        this.adcode = adcode;
        this.startStopName = startStopName;
        this.endStopName = endStopName;
        this.overtime = overtime;
        this.gpsTime = gpsTime;
        this.positionX = positionX;
        this.positionY = positionY;
        this.orientation = orientation;
        this.remark = remark;
        this.picPath1 = picPath1;
        this.picPath2 = picPath2;
        this.picPath3 = picPath3;
        
        this.buslineNewName = buslineNewName;
    }

    @Override
    public String toString() {
        // Starts with bus_id and leaves out id and buslineNewName, so two entries that differ only
        // in those fields print the same.
        return "BuslineIntelligence [bus_id=" + bus_id + ", username=" + username
                + ", buslineName=" + buslineName + ", adcode=" + adcode
                + ", startStopName=" + startStopName + ", endStopName="
                + endStopName + ", overtime=" + overtime + ", gpsTime="
                + gpsTime + ", positionX=" + positionX + ", positionY="
                + positionY + ", orientation=" + orientation + ", remark="
                + remark + ", picPath1=" + picPath1 + ", picPath2=" + picPath2
                + ", picPath3=" + picPath3 + "]";
    }
    
    
}
