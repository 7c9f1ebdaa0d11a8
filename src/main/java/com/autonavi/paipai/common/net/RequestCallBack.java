package com.autonavi.paipai.common.net;

import com.autonavi.paipai.common.entity.ResponseError;

/**<p>
 * 请求的回调接口
 */
public interface RequestCallBack<T> {

	/**
	 * 成功回调
	 */
	void successCallBack(T t);

	/**
	 * 失败回调
	 * @param e
	 */
	void failedCallBack(ResponseError e);
}
