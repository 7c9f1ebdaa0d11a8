/*
 * Carries the nearby-task count from the server: the shared BaseResponse fields plus a
 * ContentNearTaskCount payload, read back through getData.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentNearTaskCount;

/**
 * 附近的任务数量
 *
 */
public class ReponseNearTaskCount extends BaseResponse {
    private ContentNearTaskCount data ;

    public ContentNearTaskCount getData() {
        return data;
    }

    public void setData(ContentNearTaskCount data) {
        this.data = data;
    }
}
