/*
 * Payload returned when a task is locked: the line information for that task and the number of
 * nearby tasks the user can still take.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.Busline;

public class ContentLockTask {

    /**
     * 该用户可以抢的任务数量
     */
    @SerializedName("nearTaskCount")
    private int nearTaskCount;

    /**
     * Left null when the lineInfo key is missing from the JSON.
     */
    @SerializedName("lineInfo")
    private Busline lineInfo;

    public int getNearTaskCount() {
        return nearTaskCount;
    }

    public void setNearTaskCount(int nearTaskCount) {
        this.nearTaskCount = nearTaskCount;
    }

    public Busline getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(Busline lineInfo) {
        this.lineInfo = lineInfo;
    }
}
