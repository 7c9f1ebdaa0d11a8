/*
 * Builds the parameters that every request shares, appVersion and stoken, in a new map on each
 * call so that callers can add their own keys.
 */
package com.autonavi.paipai.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;

import java.util.HashMap;
import java.util.Map;

public class CommonReqParams {
	// 默认每页条数
	public static String pageSize = "15";
	/**
	 * Cached stoken, filled from the user info only while empty; once it is non-empty, it is
	 * returned as it is.
	 */
	public static String stoken = "";

	/**
	 * 获取请求入参中的公共数据 包括stoken、appVersion
	 * 
	 * @deprecated 再也不用传入context
	 * @param context
	 * @return
	 */
	@Deprecated
	public static Map<String, String> getBaseParams(Context context) {
		return getBaseParams();
	}

	private static String appVersion = "";
	/**
	 * 获取请求入参中的公共数据 包括stoken、appVersion
	 * 
	 * @return
	 */
	public static Map<String, String> getBaseParams() {
		Map<String, String> map = new HashMap<>();
		// Falls back to "446" whenever appVersion is empty.
		if(TextUtils.isEmpty(appVersion)){
			appVersion = "446";
		}
		if (TextUtils.isEmpty(stoken)) {
			stoken = ConApplication.getUserInfo().getStoken();
		}
		map.put("appVersion",appVersion);
		map.put("stoken", stoken);
		return map;
	}
}
