/*
 * Read-only Gson binding: the fields are set only by deserialization, a missing date stays null,
 * and the strings are not parsed here.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

/**
 * 领取奖励任务的结果: the reward's period, "yyyy-MM-dd".
 */
public class ContentRewardAttend {
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
