/*
 * Gson-mapped version-check response extending BaseResponse, with current and minimum version
 * numbers, two URLs and a forceUpgrade flag.
 */
package com.sh.collectiondata.bean;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class CheckApp extends BaseResponse {
    @SerializedName("ver")
    public int ver;
    @SerializedName("min_ver")
    public int min_ver;
    @SerializedName("url")
    public String url;

    @SerializedName("forceUpgrade")
    public boolean  forceUpgrade;
    @SerializedName("apkUrl")
    public String   apkUrl;
}
