/*
 * Maps one submitted line record from JSON through Gson, with each field bound to a key of the
 * same name.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class LineCommited {
    /**
     * A key missing from the reply leaves its field at 0, 0.0 or null.
     */
    @SerializedName("myId")
    public int myId;

    @SerializedName("type")
    public int type;

    @SerializedName("lineId")
    public int lineId;

    @SerializedName("status")
    public int status;

    @SerializedName("lineName")
    public String lineName;

    @SerializedName("colStationNum")
    public int colStationNum;

    /**
     * The station lengths are doubles, while the matching station counts are ints.
     */
    @SerializedName("colStationLen")
    public double colStationLen;

    @SerializedName("cheStationNum")
    public int cheStationNum;

    @SerializedName("cheStationLen")
    public double cheStationLen;

    @SerializedName("time")
    public String time;

    @SerializedName("price")
    public double price;

    @SerializedName("dataSource")
    public int dataSource;

    /**
     * appealStatus and auditResult are strings, unlike the int status.
     */
    @SerializedName("appealStatus")
    public String appealStatus;

    @SerializedName("auditResult")
    public String auditResult;

    @SerializedName("startStop")
    public String startStop;

    @SerializedName("endStop")
    public String endStop;
}
