/*
 * Handles ACTION_REPORT_DEVICE on the IntentService worker thread by reporting the device to the
 * server. reportDevice needs a stored stoken, user name and secret key. It collects model, brand,
 * OS version, user name, adcode and IMEI, encrypts them into one encontent value through
 * EncontentUtil, and sends that value along with the base parameters. A reply with code E0 records
 * the current time as the last login time.
 */
package com.autonavi.paipai.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.EncontentUtil;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;

import java.util.HashMap;
import java.util.Map;

public class AppIntentService extends IntentService {

	public static final String ACTION_REPORT_DEVICE = "ACTION_REPORT_DEVICE";
	/**
	 * Set just before the request and cleared in both callbacks, so a second report is skipped
	 * while one is still in flight.
	 */
	public boolean isRequesting = false;

	public AppIntentService() {
		super("AppIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		// A null or empty action is ignored, as is any action other than ACTION_REPORT_DEVICE.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		if (action.equals(ACTION_REPORT_DEVICE)) {
			reportDevice();
		}
	}

	/**
	 * 上报设备信息
	 */
	private void reportDevice() {
		final String stoken = ConApplication.getUserInfo().getStoken();
		// If any credential is missing, the method returns without sending anything.
		if (TextUtils.isEmpty(stoken)) {
			return;
		}
		if (TextUtils.isEmpty(ConApplication.getUserInfo().getUserName())) {
			return;
		}
		if (TextUtils.isEmpty(ConApplication.getUserInfo().getSecretkey())) {
			return;
		}
		Map<String, String> baseParams = CommonReqParams
				.getBaseParams();

		Map<String, String> bodyParams = new HashMap<>();
		bodyParams.put("phoneModel", PublicUtil.getMobileModel());
		bodyParams.put("phoneBrand", PublicUtil.getMobileMakers());
		bodyParams.put("systemVersion", PublicUtil.getOSVersion());
		bodyParams.put("userName", ConApplication.getUserInfo().getUserName());
		bodyParams.put("systemType", "Android");
		String adcode = ConApplication.getUserInfo().adcode;
		// An empty adcode on the user falls back to "999999".
		bodyParams.put("adcode",TextUtils.isEmpty(adcode) ? "999999" :adcode);
		bodyParams.put("imei", PublicUtil.getImei(ConApplication.getContext()));
		String encontent = EncontentUtil.getEncontent(bodyParams);

		// Nothing is sent if encryption yields no content.
		if (TextUtils.isEmpty(encontent)) {
			return;
		}
		if (isRequesting) {
			return;
		}
		baseParams.put("encontent", encontent);
		// Replaces the stoken that getBaseParams added with the one read at the top of this
		// method.
		baseParams.put("stoken", stoken);
		baseParams.put("serviceid", "200017");
		isRequesting = true;

		CommonRequestManager.reportDevice(baseParams,new RequestCallBack<BaseResponse>() {

			@Override
			public void successCallBack(BaseResponse response) {
				/*********************上报设备信息**********************/
				if (!TextUtils.isEmpty(response.code)) {
					// Only "E0" updates the last login time; any other code, or a failure, just
					// clears the flag.
					if (response.code.equals("E0")) {
						PrefsManager.updateLastLoginTime(getApplicationContext(), System.currentTimeMillis());
						LogUtil.i("Test", "上报设备信息成功");
					}
				}
				isRequesting = false;
			}

			@Override
			public void failedCallBack(ResponseError e) {
				isRequesting = false;
			}
		});
	}

}
