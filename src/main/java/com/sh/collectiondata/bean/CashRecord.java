/*
 * Gson record of one cash entry; charge and status start at -1 and the strings start empty, so a
 * missing key stays apart from a real 0. reason is read from the key description.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class CashRecord {
    @SerializedName("createTime")
    public String createTime = "";
    public double charge =-1;
    public int status =-1;
    @SerializedName("description")
    public String reason ="";
}
