/*
 * Binds the info object of the reply by @SerializedName. getDesc exposes the desc field declared
 * in ResponseCommon, which stays null if the reply lacks that key.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentIncomeStatistics;
import com.google.gson.annotations.SerializedName;

/**
 * openapi reply of the income statistics (serviceid 100052); info is null when the key is absent.
 */
public class ResponseWalletIncomeStatistics extends ResponseCommon {
    @SerializedName("info")
    ContentIncomeStatistics info;

    public ContentIncomeStatistics getInfo() {
        return info;
    }

    public String getDesc() {
        return desc;
    }
}
