/*
 * Holds one collection task for a user as Gson maps it, with JSON keys mapped onto fields (pkgId
 * lands in pId) and two StationPhoto lists for pile and platform entries.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AcheTask {
    @SerializedName("pkgId")
    public int pId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("pileList")
    public List<StationPhoto> pileList;
    @SerializedName("platformList")
    public List<StationPhoto> platformList;
    public String remark;
    @SerializedName("overTime")
    public long overTime;

    /**
     * Has no SerializedName, so Gson reads and writes it under the key stopTaskVersion.
     */
    public int stopTaskVersion = 0;

    /**
     * @param userName 用户账户
     */
    public AcheTask(String userName) {
        this.userName = userName;
    }
}
