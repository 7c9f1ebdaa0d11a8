/*
 * Holds one submission summary in public fields, each mapped by @SerializedName to the JSON key of
 * the same name. The primitive fields read 0 or 0L when their key is absent, so a missing count
 * looks the same as a real zero.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class TobeCommit {
    //采集类型
    @SerializedName("collType")
    public int collType;

    //站牌名字
    @SerializedName("stationName")
    public String stationName;
    //历史题数据
    @SerializedName("lineNum")
    public int lineNum;
    //合格历史值
    @SerializedName("realLineNum")
    public int realLineNum;
    //采集数据
    @SerializedName("collLineNum")
    public int collLineNum;

    //采集新增数据
    @SerializedName("collAddLineNum")
    public int collAddLineNum;

    @SerializedName("taskStyle")
    public int taskStyle;

    //时间
    @SerializedName("submitTime")
    public long submitTime;


}
