/*
 * A BaseResponse whose data holds a ContentNearData of tasks waiting to be checked.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentNearData;

public class ReponseToBeCheckTask extends BaseResponse {

	/**
	 * The field is public and also has accessors, so a direct write and setData have the same
	 * effect.
	 */
	public ContentNearData data;

	public ContentNearData getData() {
		return data;
	}

	public void setData(ContentNearData data) {
		this.data = data;
	}

}
