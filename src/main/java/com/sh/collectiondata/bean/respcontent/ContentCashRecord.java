/*
 * Holds one page of CashRecord entries plus success, totalCount, limit and start, each read from
 * the JSON key of the same name.
 */
package com.sh.collectiondata.bean.respcontent;

import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.CashRecord;

import java.util.List;

public class ContentCashRecord {

    @SerializedName("success")
    public boolean success;
    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("limit")
    public int limit;
    @SerializedName("start")
    public int start;
    @SerializedName("list")
    public List<CashRecord> list;

}
