/*
 * Pairs one BusLineTaskVO under taskInfo with an int nearTaskCount.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;

public class ContentLockTask {

    @SerializedName("taskInfo")
    public BusLineTaskVO taskInfo;
    @SerializedName("nearTaskCount")
    public int nearTaskCount;
}
