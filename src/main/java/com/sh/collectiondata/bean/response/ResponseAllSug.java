package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentAllSug;

/**
 * 统一的返回数据
 * 
 *
 */
public class ResponseAllSug extends BaseResponse {

	// 数据
	public ContentAllSug data;

}
