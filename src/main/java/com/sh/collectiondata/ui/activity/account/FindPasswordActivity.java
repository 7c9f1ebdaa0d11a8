/*
 * Drives the first step of password recovery: the user enters a mobile number, requests an SMS
 * verification code and, once a code is typed, moves on to the commit screen with both values.
 * Text watchers on the two fields show or hide the delete button and enable or disable the next
 * button and the get-code label as the input changes. A successful code request stamps the static
 * leftTime and starts a once-a-second Handler loop. In that loop LeftRun calls initLeft, which
 * redraws the remaining seconds and either schedules the next tick or cancels. Because onCreate
 * also calls initLeft and leftTime is static, a countdown started by one instance carries on in a
 * recreated one.
 */
package com.sh.collectiondata.ui.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseAccountVerifyCode;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

/**
 * 找回密码：获取验证码
 *   1.获取验证码时
 *   1)如果没有输入手机号点击获取验证码提示
 *   2)输入手机号格式正确时enable获取验证码，否则disabled获取验证码
 *   3)计时结束显示获取验证码，否则显示剩余秒数
 *   2.找回密码的手机号和验证码：
 *   1)手机号正确且验证码不为空时点亮下一步，否则熄灭
 *   2)正确的手机号时获取验证码点亮可以点击，否则熄灭
 *   3.删除手机号
 *   1)手机号有内容时显示删除按钮
 *   2)点击删除按钮时，清空手机号框
 */
public class FindPasswordActivity extends Activity implements OnClickListener {

	Button bt_mobile_find_delete;
	EditText et_find_mobile;
	TextView tv_msg_find_code, tv_title_common;
	ImageButton btn_back_common;
	EditText et_find_code;
	Button bt_gaode_find_next;

	String msgCode;
	public ProgressDialog progressDialog;

	// 获取验证码的开始时间
	public static long leftTime = 0;
	// 计时用的handler
	Handler handler;
	// 计时用的runnable
	LeftRun leftRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Registered in the shared activity list; onDestroy removes it again.
		ConApplication.activityList.add(this);
		setContentView(R.layout.activity_find_password);
		bt_mobile_find_delete = (Button) findViewById(R.id.bt_mobile_find_delete);
		bt_gaode_find_next = (Button) findViewById(R.id.bt_gaode_find_next);
		tv_msg_find_code = (TextView) findViewById(R.id.tv_msg_find_code);
		tv_title_common = (TextView) findViewById(R.id.tv_title_common);
		tv_title_common.setText("找回密码");
		et_find_mobile = (EditText) findViewById(R.id.et_find_mobile);
		et_find_code = (EditText) findViewById(R.id.et_find_code);
		btn_back_common = (ImageButton) findViewById(R.id.btn_back_common);
		// Must run after the views are looked up, because initLeft writes the get-code label and
		// reads the mobile field.
		initLeft();
		bt_mobile_find_delete.setOnClickListener(this);
		bt_gaode_find_next.setOnClickListener(this);
		tv_msg_find_code.setOnClickListener(this);
		btn_back_common.setOnClickListener(this);

		et_find_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				bt_mobile_find_delete
						.setVisibility((s.toString().length() > 0) ? View.VISIBLE
								: View.GONE);
				// Next needs both a valid mobile number and a non-empty code; the code watcher
				// below applies the same test, so editing either field updates the button.
				bt_gaode_find_next
						.setEnabled((PublicUtil.isMobileNO(s.toString()) && (et_find_code
								.getText().toString().length() > 0)));
				//手机号正确并且验证码按钮标题含“验证码”三字(不在计时中)时可用
				tv_msg_find_code
						.setEnabled((PublicUtil.isMobileNO(s.toString())
								&& tv_msg_find_code.getText().toString()
										.contains("验证码")));
			}
		});

		et_find_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				bt_gaode_find_next.setEnabled((PublicUtil
						.isMobileNO(et_find_mobile.getText().toString()) && (s
						.toString().length() > 0)));
			}
		});

	}

	void initLeft() {
		// Remaining seconds of a 60-second window, using integer division; e.g. a stamp taken
		// 12,500 ms ago gives 60 - 12 = 48.
		long left = (leftTime <= 0 ? 0
				: (60 - (System.currentTimeMillis() - leftTime) / 1000));
		// Countdown over or never started: clear the stamp, restore the label text that the mobile
		// watcher's contains check looks for, and stop the loop.
		if (left <= 0) {
			leftTime = 0;
			tv_msg_find_code.setText("获取验证码");
			tv_msg_find_code.setEnabled(PublicUtil
					.isMobileNO(et_find_mobile.getText().toString()));
			cannelLeft();
		} else {
			// Still counting: a label such as "48s" lacks the verification-code text, so the
			// mobile watcher also keeps it disabled while the next tick is scheduled.
			tv_msg_find_code.setText(left + "s");
			tv_msg_find_code.setEnabled(false);
			startCountTime();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_mobile_find_delete:// 删除手机号
			et_find_mobile.setText("");
			break;
		case R.id.bt_gaode_find_next://下一步
			next();
			break;
		case R.id.tv_msg_find_code://获取验证码
			getVerifyCodeOfFindPassword();
			break;
		case R.id.btn_back_common:
			this.finish();
			break;
		}
	}

	/**
	 * 下一步
	 **/
	private void next() {
		// Only emptiness of the trimmed code is checked here; the mobile format is enforced only
		// through the button's enabled state.
		if (TextUtils.isEmpty(et_find_code.getText().toString().trim())) {
			CommonToast.showShortToast("验证码不合法");
			return;
		}
		Intent intent = new Intent(FindPasswordActivity.this,
				FindPasswordCommitActivity.class);
		// These extra keys are the ones FindPasswordCommitActivity reads in onCreate.
		intent.putExtra("msgCode", et_find_code.getText().toString().trim());
		intent.putExtra("mobile", et_find_mobile.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * 找回密码获取验证码
	 */
	private void getVerifyCodeOfFindPassword() {
		// Only emptiness is checked here; the label is already disabled for numbers that fail
		// isMobileNO.
		if (TextUtils.isEmpty(et_find_mobile.getText().toString().trim())) {
			CommonToast.showShortToast("手机号不能为空");
			return;
		}
		// Shown before the request; both callbacks close it.
		showProgressDialog();
		RequestCallBack<ResponseAccountVerifyCode> requestCallBack = new RequestCallBack<ResponseAccountVerifyCode>() {
			@Override
			public void successCallBack(ResponseAccountVerifyCode rsVerifyCode) {
				closeDialog();
				// Code 1 is success: the returned code is kept in msgCode, the stamp opens the
				// 60-second window and the first tick follows a second later. Every other code
				// only shows a toast and starts no countdown.
				if (rsVerifyCode.getCode() == 1) {
					CommonToast.showShortToast("获取成功,请查收短信");
					msgCode = rsVerifyCode.getVerifycode();
					leftTime = System.currentTimeMillis();
					startCountTime();
				} else if (rsVerifyCode.getCode() == 10001) {
					CommonToast.showShortToast("超出每分钟最大请求数");
				} else if (rsVerifyCode.getCode() == 10002) {
					CommonToast.showShortToast("超出每小时最大请求数");
				} else if (rsVerifyCode.getCode() == 10003) {
					CommonToast.showShortToast("手机未绑定");
				} else {
					CommonToast.showShortToast("获取验证码失败");
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				closeDialog();
				CommonToast.showShortToast("验证码获取失败:" + error.msg);
			}
		};
		// The field text is sent as typed, without trimming.
		AOSRequestManager.getVerifyCodeAboutPassword(true, et_find_mobile
				.getText().toString(), requestCallBack);
	}

	/**
	 * 显示进度条
	 */
	void showProgressDialog() {
		// Created once and reused; it is shown only while the activity is not finishing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (!this.isFinishing()) {
			progressDialog.setMessage("请稍等...");
			progressDialog.show();
		}
	}

	/**
	 * 关闭进度条
	 */
	void closeDialog() {
		if (progressDialog != null && !this.isFinishing())
			progressDialog.dismiss();
	}

	/**
	 * 开始获取验证码计时
	 */
	void startCountTime() {
		if (handler == null) {
			handler = new Handler();
		}
		if (leftRun == null) {
			leftRun = new LeftRun();
		}
		// Schedules a single run one second from now. The loop continues only because LeftRun
		// calls initLeft, which calls back here while time remains.
		handler.postAtTime(leftRun, SystemClock.uptimeMillis() + 1000);
	}

	/**
	 * 取消获取验证码计时
	 */
	void cannelLeft() {
		// Nothing to cancel if the loop never started.
		if (handler == null || leftRun == null) {
			return;
		}
		handler.removeCallbacks(leftRun);
		// Cleared so that the next startCountTime builds a fresh runnable.
		leftRun = null;
	}

	/**
	 * 循环运行，判断获取验证码的秒数
	 */
	private class LeftRun implements Runnable {

		/**
		 * Each tick recomputes from the stamp instead of decrementing a counter, so late ticks do
		 * not make the display drift.
		 */
		@Override
		public void run() {
			initLeft();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		if (ConApplication.activityList.size() > 0) {
			ConApplication.activityList.remove(this);
		}
		super.onDestroy();
	}
}
