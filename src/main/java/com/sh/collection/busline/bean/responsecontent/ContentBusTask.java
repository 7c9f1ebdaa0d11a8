/*
 * Payload of the bus-task response: a task count and, under the JSON key list, the Busline
 * entries.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.Busline;

import java.util.ArrayList;

/**
 * 用于任务数量
 */
public class ContentBusTask {

    /**
     * Read separately from the list, so it can differ from allBuslines.size(); it stays 0 when the
     * key is absent.
     */
    private int count;

    /**
     * Left null rather than empty when the response has no list key.
     */
    @SerializedName("list")
    private ArrayList<Busline> allBuslines;

    public ArrayList<Busline> getAllBuslines() {
        return allBuslines;
    }

    public void setAllBuslines(ArrayList<Busline> allBuslines) {
        this.allBuslines = allBuslines;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
