/*
 * A BaseResponse carrying reward details as a ContentReward.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.sh.collectiondata.bean.respcontent.ContentReward;

/**
 * 收益明细
 *
 */
public class ResponseReward extends BaseResponse {
    /**
     * Private field bound to "data". The reward lists inside may each be null.
     */
    @SerializedName("data")
    private ContentReward data;

    public ContentReward getData() {
        return data;
    }

    public void setData(ContentReward data) {
        this.data = data;
    }
}
