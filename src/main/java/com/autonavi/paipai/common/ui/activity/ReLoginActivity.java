/*
 * Screen shown when the session has to be renewed. reLogin broadcasts ACTION_EXIT, marks the user
 * as logged out, blanks the session id, stoken and cookie, saves the user info, opens
 * StartFirstActivity in com.sh.paipai, and finishes. A second path sends the stored session id and
 * Taobao account to loginBoss. If the result is 0, it saves the returned user and stoken and then
 * finishes. If the session id is empty, the result is an error, or the request fails, loginFail
 * clears user data, reopens the start screen and finishes every activity.
 */
package com.autonavi.paipai.common.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.R;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.ParserBaseResponse;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Utils_AOSCookie;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;

public class ReLoginActivity extends Activity {
	LinearLayout lay_relogin;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relogin);
		lay_relogin = (LinearLayout) findViewById(R.id.lay_relogin);
	}

	/**
	 * Takes a View so that it can serve as a click handler.
	 */
	public void reLogin(View v) {
		sendBroadcast( new Intent("ACTION_EXIT"));
		ConApplication.clearOthers(this);
		PrefsManager.isLogin(getApplication(), false);

		EnterpriseDTO userInfo = ConApplication.getUserInfo();
		// These fields are blanked before saveUserInfo, so the saved copy no longer holds a
		// session.
		userInfo.sessionId = "";
		userInfo.setStoken("");
		Utils_AOSCookie.saveCookie("");
		ConApplication.saveUserInfo(userInfo);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		ComponentName cmp = new ComponentName(
				"com.sh.paipai",
				"com.sh.collectiondata.ui.activity.StartFirstActivity");
		intent.setComponent(cmp);
		startActivity(intent);
		finish();
	}
	/**
	 * 显示请求转圈
	 */
	private void showReqDialog() {
		if (isFinishing())
			return;
		// The dialog cannot be cancelled by the user, and the relogin layout is hidden while it
		// shows.
		progressDialog = ProgressDialog.show(this, "", "正在登录..", false, false);
		lay_relogin.setVisibility(View.GONE);
	}

	/**
	 * Set back to 0 after a successful login; no code in this class increments it.
	 */
	public static int RE_LOGIN_COUNT = 0;
	private  void login(){
		final String sessionId = ConApplication.getUserInfo().sessionId;
		final String userName = ConApplication.getUserInfo().getTaobaoAccount();
		ConApplication.getUserInfo().isTaoBaoLogin();
		// With no session id there is nothing to log in with, so it goes straight to loginFail.
		if(TextUtils.isEmpty(sessionId)) {
			loginFail();
			return;
		}
		CommonRequestManager.loginBoss(sessionId, userName, null, new RequestCallBack<ContentUserInfo>() {
			@Override
			public void successCallBack(ContentUserInfo response) {
				int result = ParserBaseResponse.praserLogin(response);
				if(result == 0) {
					RE_LOGIN_COUNT = 0;
						saveUserInfo(response);
				} else {
					CommonToast.showShortToast("账号过期");
					loginFail();
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				loginFail();
			}
		});
	}

	private void saveUserInfo(ContentUserInfo response) {
		// Only the first returned record is saved; null or empty data leaves the stored user
		// unchanged, but the stoken is still saved and the activity still finishes.
		if(response.data != null && response.data.size() > 0) {
			EnterpriseDTO info_new = response.data.get(0);
			ConApplication.saveUserInfo(info_new);
		}
		PublicUtil.saveStoken();
		cannelDialog();
		finish();
	}

	private void cannelDialog(){
		// Skips cancelling once the activity is finishing.
		if(isFinishing()) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
		}

	}

	private void loginFail(){
		cannelDialog();
		PublicUtil.clearUserInfo();
		ConApplication.clearOthers(this);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		ComponentName cmp = new ComponentName(
				"com.sh.paipai",
				"com.sh.collectiondata.ui.activity.StartFirstActivity");
		intent.setComponent(cmp);
		startActivity(intent);
		// The start screen is launched before the stack is cleared and all activities are
		// finished, so only the new screen is left.
		ConApplication.clearStack();
		ConApplication.finishAllActivity();
	}
}
