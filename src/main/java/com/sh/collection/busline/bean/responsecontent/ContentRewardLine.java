/*
 * Time-reward payload: the server time, countdown and new task lines, extra and level bonus
 * percentages, finished rewards and a recommended task count.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collection.busline.bean.IdName;
import com.sh.collectiondata.bean.Busline;

import java.util.List;

/**
 * 时间奖励内容
 */
public class ContentRewardLine {

    @SerializedName("systemTime")
    public long systemTime;
    @SerializedName("countDownList")
    public List<Busline> countDownList;

    /**
     * The percentages arrive as strings, not numbers, so they must be parsed before any
     * arithmetic.
     */
    @SerializedName("exAddPercent")
    public String exAddPercent;
    @SerializedName("finishRewards")
    public List<IdName> finishRewards;
    @SerializedName("lvAddPercent")
    public String lvAddPercent;
    @SerializedName("newTaskList")
    public List<Busline> newTaskList;
    @SerializedName("userLevel")
    public String userLevel;
    @SerializedName("recomTaskCount")
    public int recomTaskCount;

}
