/*
 * Gson binding of two counts; a missing key leaves its count at 0.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

/**
 * 附近的线路和站点任务数量
 */
public class ContentNearTaskCount {
    @SerializedName("lineCount")
    public int lineCount;
    @SerializedName("stationCount")
    public int stationCount;
}
