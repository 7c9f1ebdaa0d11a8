/*
 * Response for tasks waiting to be submitted, wrapping a ContentNearData payload with the same
 * shape as the review-task response.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentNearData;

/**
 * 待提交任务
 *
 */
public class ReponseToBeSubmitTask extends BaseResponse {
    public ContentNearData data;

    public ContentNearData getData() {
        return data;
    }

    public void setData(ContentNearData data) {
        this.data = data;
    }
}
