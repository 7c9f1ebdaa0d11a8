/*
 * One income source in a bill reply: name, id and a ContentIncomeStatistics info object, all
 * package-private with no accessors.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentBillDetailSource {
    @SerializedName("name")
    String name;
    @SerializedName("id")
    String id;
    @SerializedName("info")
    ContentIncomeStatistics info;
}
