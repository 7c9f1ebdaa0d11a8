/*
 * Response for tasks waiting for review or for changes; its payload is a ContentNearData, the same
 * type the to-be-submitted response uses.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentNearData;

/**
 * 代审核任务、待修改任务
 *
 */
public class ReponseToBeCheckTask extends BaseResponse {
    public ContentNearData data;

    public ContentNearData getData() {
        return data;
    }

    public void setData(ContentNearData data) {
        this.data = data;
    }
}
