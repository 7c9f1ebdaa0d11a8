/*
 * Ad entry in a bill reply with title, description, url and icon strings, readable only within the
 * package.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentBillDetailSourceAD {
    @SerializedName("title")
    String title;
    @SerializedName("desc")
    String desc;
    @SerializedName("url")
    String url;
    @SerializedName("icon")
    String icon;
}
