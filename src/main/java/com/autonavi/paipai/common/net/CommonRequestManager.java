/*
 * Queues the adcode, login and device-report requests on one shared RequestQueue. Each request
 * method runs checkRequestStatus and returns silently on a negative code. It then cancels requests
 * with its tag and builds a PostRequest with a typed listener and ReqModule mode. loginBoss builds
 * its own params and wraps the callback before delegating to the private loginBOSS.
 */
package com.autonavi.paipai.common.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseAccountLogin;
import com.autonavi.paipai.common.bean.response.ResponseAdcode;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.constant.ReqModule;
import com.autonavi.paipai.common.constant.ResponseCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description：请求接口统一管理类
 * 
 */

public class CommonRequestManager {
	/**
	 * Resolved once, at class load, so ConApplication.getContext() must already work by then.
	 */
	static RequestQueue requestQueue = RequestManager.getInstance(
			ConApplication.getContext()).getRequestQueue();

	/**
	 * 经纬度查询区域码
	 */
	public static void getAdcode(Map<String, String> params,
			RequestCallBack callback) {
		// A negative status ends the call without invoking the callback.
		int status = checkRequestStatus(params, callback);

		if (status < 0) {
			return;
		}
		requestQueue.cancelAll("station_getAdcode");

		PostRequest request = new PostRequest(
				Urls.station.GET_AD_CODE,
				new PostBaseResListener<ResponseAdcode>(ResponseAdcode.class,
						callback), params, ReqModule.STATION);
		request.setTag("station_getAdcode");
		requestQueue.add(request);
	}

	public static void login(Map<String, String> params, RequestCallBack callback) {
		int status = checkRequestStatus(params, callback);
		if (status < 0) {
			return;
		}
		requestQueue.cancelAll("common_login");
		PostRequest request = new PostRequest(Urls.common.LOGIN_URL,
				new PostBaseResListener<ContentUserInfo>(
						ContentUserInfo.class, callback), params, ReqModule.FRAME_PARAMS_NO_KEY);
		request.setTag("common_login");
		requestQueue.add(request);
	}

	/**
	 * 用户注册版本及相关信息
	 * @param params
     * @param callback
     */
	public static void reportDevice(Map<String, String> params, RequestCallBack callback) {
		int status = checkRequestStatus(params, callback);
		if (status < 0) {
			return;
		}
		requestQueue.cancelAll("reportDevice");
		// params are sent as given; no serviceid or encontent is added here.
		PostRequest request = new PostRequest(Urls.paipai.OPEN_API,
				new PostBaseResListener<ContentUserInfo>(
						ContentUserInfo.class, callback), params, ReqModule.FRAME_PARAMS_NO_KEY);
		request.setTag("reportDevice");
		requestQueue.add(request);
	}

	/**
	 * 登录 ReqModule.FRAME_PARAMS_NO_KEY
	 * 
	 * @param params
	 */
	private static void loginBOSS(Map<String, String> params,
			RequestCallBack callback) {
		int status = checkRequestStatus(params, callback);

		if (status < 0) {
			return;
		}
		requestQueue.cancelAll("loginAOS");

		// Differs from login() only in the extra true passed to the listener and the tag.
		PostRequest request = new PostRequest(Urls.common.LOGIN_URL,
				new PostBaseResListener<ContentUserInfo>(
						ContentUserInfo.class, callback,true), params, ReqModule.FRAME_PARAMS_NO_KEY);
		request.setTag("loginAOS");
		requestQueue.add(request);
	}

	/**
	 * 以老板的名义登录
	 *
	 * @param sessionId
	 * @param taobaoAccount 淘宝账号可为空
	 * @param responseAccountLogin 可为空
	 * @param callback
	 *            回调方法
	 */
	public static void loginBoss(String sessionId,
			@Nullable String taobaoAccount,
			@Nullable ResponseAccountLogin responseAccountLogin,
			RequestCallBack<ContentUserInfo> callback) {

		Map<String, String> params = new HashMap<String, String>(2);
		params.put("serviceid", "10002");
		params.put("sessionid", sessionId);
		
		// This key lets checkRequestStatus pass when no stoken exists yet; without it that call
		// returns CODE_NULL and nothing is sent.
		params.put("loginSource", "1");
		if (!TextUtils.isEmpty(taobaoAccount)) {
			params.put("taobaoAccount", taobaoAccount);
		}
		loginBOSS(params, Utils_ProxyCallback.getLoginBoss(callback,
				sessionId, taobaoAccount, responseAccountLogin));
	}

	/**
	 * 判断各种登陆情况
	 * @param params 请求参数
	 * @param callback 请求回调
	 * @return 请求码
	 */
	public static int checkRequestStatus(Map<String, String> params,
			RequestCallBack callback) {

		// Checks run in order, and the first failure decides the result: null params gives -1, a
		// null callback -2 and a null queue -3.
		if (params == null) {
			return ResponseCode.JSON_STR_NULL;
		}
		if (callback == null) {
			return ResponseCode.JSON_TO_FAILD;
		}
		if (requestQueue == null) {
			return ResponseCode.RESPONSE_NULL;
		}

		// Both the stored stoken and params' stoken must be non-empty. For example, a stored
		// stoken with no stoken or loginSource in params gives -4.
		if (TextUtils.isEmpty(ConApplication.getUserInfo().getStoken())
				|| TextUtils.isEmpty(params.get("stoken")))
		{
			// 没有stoken时，只允许登录请求通过
			if (params.containsKey("loginSource")) {
				return ResponseCode.SUCCESS;
			}
			return ResponseCode.CODE_NULL;
		}
		return ResponseCode.SUCCESS;
	}

}
