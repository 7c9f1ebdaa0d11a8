/*
 * Gson-mapped record of three strings; product has no SerializedName, so its JSON key is the field
 * name itself.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class AllSug {
    public String product;
    @SerializedName("lineTaskType")
    public String lineTaskType;
    @SerializedName("taskName")
    public String taskName;
}
