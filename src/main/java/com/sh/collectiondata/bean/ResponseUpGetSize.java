package com.sh.collectiondata.bean;

import com.autonavi.paipai.common.bean.response.BaseResponse;

/**
 * A BaseResponse whose data field carries an UpProgressDto payload.
 */
public class ResponseUpGetSize extends BaseResponse {
	
	public UpProgressDto data;
}
