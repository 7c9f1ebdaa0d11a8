/*
 * A BaseResponse holding the route bounty query result as a ContentRewardLine.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentRewardLine;

/**
 * 路线赏金查询
 * 
 *
 */
public class ResponseRewardLine extends BaseResponse {
    /**
     * Bound to "data" by field name.
     */
    private ContentRewardLine data;

    public ContentRewardLine getData() {
        return data;
    }

    public void setData(ContentRewardLine data) {
        this.data = data;
    }
}
