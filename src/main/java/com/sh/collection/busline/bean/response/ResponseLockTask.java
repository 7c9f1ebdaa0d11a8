/*
 * Response to locking a task, pairing BaseResponse with a ContentLockTask that holds the line
 * information and a nearby task count.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentLockTask;

public class ResponseLockTask extends BaseResponse {

    private ContentLockTask data;

    public ContentLockTask getData() {
        return data;
    }

    public void setData(ContentLockTask data) {
        this.data = data;
    }
}
