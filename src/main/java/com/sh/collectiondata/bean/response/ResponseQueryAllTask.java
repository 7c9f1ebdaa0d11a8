/*
 * A BaseResponse whose data lists all mini-program tasks as a ContentQueryAllTask.
 */
package com.sh.collectiondata.bean.response;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.respcontent.ContentQueryAllTask;

/**
 * 查询所有小程序任务
 * 
 *
 */
public class ResponseQueryAllTask extends BaseResponse {

	public ContentQueryAllTask data;

}
