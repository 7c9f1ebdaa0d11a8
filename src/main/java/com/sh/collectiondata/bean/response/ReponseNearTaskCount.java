/*
 * Carries the busline package's ContentNearTaskCount as the data of a BaseResponse.
 * ResponseNearTaskCount in this package carries a NearTaskCount instead.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.responsecontent.ContentNearTaskCount;

public class ReponseNearTaskCount extends BaseResponse {
	/**
	 * This field has no annotation, so its JSON key is "data".
	 */
	private ContentNearTaskCount data;

	public ContentNearTaskCount getData() {
		return data;
	}

	public void setData(ContentNearTaskCount data) {
		this.data = data;
	}

}
