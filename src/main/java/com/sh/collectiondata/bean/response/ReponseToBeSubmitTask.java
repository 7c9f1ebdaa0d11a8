/*
 * Holds the same ContentNearData shape as ReponseToBeCheckTask, here for tasks waiting to be
 * submitted.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentNearData;

public class ReponseToBeSubmitTask extends BaseResponse {


	/**
	 * The field is public, so setData and direct assignment are interchangeable.
	 */
	public ContentNearData data;

	public ContentNearData getData() {
		return data;
	}

	public void setData(ContentNearData data) {
		this.data = data;
	}


}
