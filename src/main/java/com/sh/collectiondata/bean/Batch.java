/*
 * Gson-mapped batch entry; isChoose has no SerializedName and starts false, so it is local
 * selection state unless the JSON carries an isChoose key.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class Batch {
    public boolean isChoose;
    @SerializedName("batchName")
    public String batchName;
    @SerializedName("goal")
    public String goal;
    @SerializedName("batchSeq")
    public String batchSeq;
    @SerializedName("expireTime")
    public String expireTime;
}
