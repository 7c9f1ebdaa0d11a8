/*
 * A BaseResponse whose private data holds a ContentRewardAttend for going on duty.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentRewardAttend;

/**
 * 上岗
 * 
 *
 */
public class ResponseRewardAttend extends BaseResponse {
    /**
     * Bound to the JSON key "data" by field name. Use the accessors to reach it.
     */
    private ContentRewardAttend data;

    public ContentRewardAttend getData() {
        return data;
    }

    public void setData(ContentRewardAttend data) {
        this.data = data;
    }
}
