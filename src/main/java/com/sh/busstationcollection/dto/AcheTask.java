/*
 * Plain Gson data holder whose SerializedName keys fix the JSON names; BusStationPrefUtils stores
 * one instance as JSON under the acheTask key.
 */
package com.sh.busstationcollection.dto;

import com.google.gson.annotations.SerializedName;
import com.sh.busstationcollection.bean.Photo;

import java.util.List;

public class AcheTask {

    public String remark;
    @SerializedName("userName")
    public String userName;
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("pkgId")
    public int pId;
    @SerializedName("overTime")
    public long overTime;
    @SerializedName("platformList")
    public List<Photo> platformList;
    @SerializedName("pileList")
    public List<Photo> pileList;


    /**
     * Only userName is set; the remaining fields keep Java defaults until Gson fills them.
     */
    public AcheTask(String userName) {
        this.userName = userName;
    }

}
