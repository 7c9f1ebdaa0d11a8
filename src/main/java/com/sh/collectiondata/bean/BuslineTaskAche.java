/*
 * Gson-mapped pointer to where a user stands in a line task: the task's myId, the current section
 * id and the current stop's type code.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class BuslineTaskAche {
    @SerializedName("myId")
    public String myId    ;
    @SerializedName("userName")
    public String userName      ;
    @SerializedName("currentSectionId")
    public long currentSectionId ;
    @SerializedName("currentStopType")
    public int  currentStopType ; //停车站类型

}
