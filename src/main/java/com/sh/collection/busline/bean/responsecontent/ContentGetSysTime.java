/*
 * Gson fills systemTime from the JSON key of the same name; if the key is absent, it stays 0.
 */
package com.sh.collection.busline.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器时间 (ms)
 */
public class ContentGetSysTime {
    @SerializedName("systemTime")
    public long systemTime;
}
