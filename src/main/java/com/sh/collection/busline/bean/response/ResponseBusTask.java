/*
 * Response for bus-line tasks; Gson's SerializedName maps the JSON key data onto a ContentBusTask
 * that holds a count and a list of lines.
 */
package com.sh.collection.busline.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.sh.collection.busline.bean.responsecontent.ContentBusTask;

public class ResponseBusTask extends BaseResponse {

    @SerializedName("data")
    private ContentBusTask data;

    public ContentBusTask getData() {
        return data;
    }

    public void setData(ContentBusTask data) {
        this.data = data;
    }
}
