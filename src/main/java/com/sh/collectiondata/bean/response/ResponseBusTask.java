/*
 * A BaseResponse carrying one ContentBusTask from the busline package.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.sh.collection.busline.bean.responsecontent.ContentBusTask;

public class ResponseBusTask extends BaseResponse {

	/**
	 * Gson fills private fields by reflection, so the key "data" still binds to this field even
	 * though it is private.
	 */
	@SerializedName("data")
	private ContentBusTask data;

	public ContentBusTask getData() {
		return data;
	}

	public void setData(ContentBusTask data) {
		this.data = data;
	}
}
