/*
 * Turns a task-list BaseResponse into a status: -3 if null, -6 on failure, 0 on success.
 */
package com.sh.collectiondata.bean;

import android.text.TextUtils;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collectiondata.bean.response.ReponseToBeCheckTask;
import com.sh.collectiondata.bean.response.ReponseToBeSubmitTask;

public class ParserResponse {
	/**
	 * Success needs code "BUS_LINE_ALERT0000" and a ReponseToBeSubmitTask instance. Any other code
	 * also fills an empty desc with a default failure message for display.
	 */
	public static int praserToBeSubmitTask(BaseResponse resp) {
		if (resp == null) {
			return -3;
		}
		if (!TextUtils.isEmpty(resp.code)
				&& resp.code.equals("BUS_LINE_ALERT0000")) {
			if (!ReponseToBeSubmitTask.class.isInstance(resp)) {
				return -6;
			}
		} else {
			if (TextUtils.isEmpty(resp.desc)) {
				resp.desc = "读取数据失败";
			}
			return -6;
		}
		return 0;
	}
	
	/**
	 * Same checks, but the expected type is ReponseToBeCheckTask.
	 */
	public static int praserToBeCheckTask(BaseResponse resp) {
		if (resp == null) {
			return -3;
		}
		if (!TextUtils.isEmpty(resp.code)
				&& resp.code.equals("BUS_LINE_ALERT0000")) {
			if (!ReponseToBeCheckTask.class.isInstance(resp)) {
				return -6;
			}
		} else {
			if (TextUtils.isEmpty(resp.desc)) {
				resp.desc = "读取数据失败";
			}
			return -6;
		}
		return 0;
	}
}
