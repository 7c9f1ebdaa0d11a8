/*
 * Gson target holding two counts, one for lines and one for stations.
 */
package com.sh.collectiondata.bean;

import com.google.gson.annotations.SerializedName;

public class NearTaskCount {

    @SerializedName("lineCount")
    public int lineCount;

    @SerializedName("stationCount")
    public int stationCount;
}
