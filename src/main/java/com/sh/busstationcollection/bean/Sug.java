package com.sh.busstationcollection.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target holding one station name read from the stationName key.
 */
public class Sug {
    @SerializedName("stationName")
    public String stationName;
}
