/*
 * Holds a total count, audited and unaudited counts, a list of Busline entries and systemTime.
 * Each field is private behind a getter/setter pair that reads or replaces it directly.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.Busline;

import java.util.ArrayList;

public class ContentNearData {
    private int count;
    @SerializedName("auditedCount")
    private int auditedCount;
    @SerializedName("unAuditCount")
    private int unAuditCount;
    private ArrayList<Busline> list;
    @SerializedName("systemTime")
    private long systemTime;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAuditedCount() {
        return auditedCount;
    }

    public void setAuditedCount(int auditedCount) {
        this.auditedCount = auditedCount;
    }

    public int getUnAuditCount() {
        return unAuditCount;
    }

    public void setUnAuditCount(int unAuditCount) {
        this.unAuditCount = unAuditCount;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<Busline> getList() {
        return list;
    }

    public void setList(ArrayList<Busline> list) {
        this.list = list;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

}
