/*
 * Collects a phone number and an SMS verification code; the code is requested through
 * AOSRequestManager.getVerifyCodeOfRegister, and both values are passed on to
 * GaoDeRegistCommitActivity. A 60-second resend lock is measured from the static leftTime send
 * timestamp, so it carries over when the screen is closed and opened again. initLeft recomputes
 * the seconds left and, through Handler and LeftRun, calls itself every second until the count
 * reaches zero. Text watchers enable next only for a valid mobile with a non-empty code, and
 * enable the code link only while it shows its idle label.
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

public class GaoDeRegistActivity extends Activity implements OnClickListener {

	Button btn_mobile_delete;
	Button bt_gaode_next;
	TextView tv_deal;
	TextView tv_msg_code;
	TextView tv_title_common;// 标题
	ImageButton btn_back_common;// 返回键

	EditText et_mobile;// 手机号
	EditText et_code;// 验证码
	/**
	 * Holds the code returned by the server; next forwards the code typed into et_code.
	 */
	String msgCode;// 验证码

	// 获取验证码的时间
	public static long leftTime;

	Handler handler;
	public ProgressDialog progressDialog;// 进度条
	LeftRun leftRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		ConApplication.activityList.add(this);
		setContentView(R.layout.activity_gaode_regist);
		btn_mobile_delete = (Button) findViewById(R.id.bt_mobile_regist_delete);
		bt_gaode_next = (Button) findViewById(R.id.bt_gaode_next);
		tv_deal = (TextView) findViewById(R.id.tv_deal);
		tv_msg_code = (TextView) findViewById(R.id.tv_msg_code);
		tv_title_common = (TextView) findViewById(R.id.tv_title_common);
		tv_title_common.setText("高德账号注册");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_back_common = (ImageButton) findViewById(R.id.btn_back_common);
		initLeft();
		bt_gaode_next.setOnClickListener(this);
		btn_mobile_delete.setOnClickListener(this);
		tv_msg_code.setOnClickListener(this);
		tv_deal.setOnClickListener(this);
		btn_back_common.setOnClickListener(this);
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				btn_mobile_delete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
				bt_gaode_next.setEnabled(PublicUtil.isMobileNO(s.toString()) && et_code.getText().toString().length() > 0);
				// During a countdown the link reads like "18s" and does not contain the idle
				// label, so typing a valid number cannot re-enable it early.
				tv_msg_code.setEnabled(PublicUtil.isMobileNO(s.toString()) && tv_msg_code.getText().toString().contains("验证码"));
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				bt_gaode_next.setEnabled(PublicUtil.isMobileNO(et_mobile.getText().toString()) && s.toString().length() > 0);
			}
		});
	}

	/**
	 * Recomputes the remaining seconds with integer division. For example, a send 42.3 s ago gives
	 * 60 - 42 = 18, so the link shows "18s" and one more tick is scheduled. At 60 s or more the
	 * value is zero or less and the idle state is restored.
	 */
	void initLeft() {
		long left = 0;
		if (leftTime <= 0) {
			left = 0;
		} else
			left = 60 - (System.currentTimeMillis() - leftTime) / 1000;// 剩余时间
		if (left <= 0) {// 验证码剩余可用时间已经为零，可重新发送
			leftTime = 0;// 清空可用时间
			tv_msg_code.setText("获取验证码");
			tv_msg_code.setEnabled(PublicUtil.isMobileNO(et_mobile.getText().toString()));
			// Removes any pending tick and drops LeftRun, so the next startCountTime creates a
			// fresh one.
			cannelLeft();
		} else {// 验证码剩余时候可用时间不为零，继续计时
			tv_msg_code.setText(left + "s");// 已经发送状态
			tv_msg_code.setEnabled(false);
			// Each tick schedules exactly one more, so the chain stops on its own once left
			// reaches zero.
			startCountTime();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_mobile_regist_delete:
			et_mobile.setText("");
			break;
		case R.id.tv_msg_code:
			getVerifyCodeOfRegister();
			break;
		case R.id.bt_gaode_next:
			next();
			break;
		case R.id.tv_deal:
			intent = new Intent(GaoDeRegistActivity.this, GaoDeRegistDeal.class);
			startActivity(intent);
			break;
		case R.id.btn_back_common:
			finish();
			break;
		default:
			break;
		}
	}

	private void next() {
		// Only emptiness is checked; the mobile format is already enforced by the enabled state of
		// the next button.
		if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
			CommonToast.showShortToast("验证码不合法");
			return;
		}
		Intent intent = new Intent(GaoDeRegistActivity.this, GaoDeRegistCommitActivity.class);
		intent.putExtra("msgCode", et_code.getText().toString().trim());
		intent.putExtra("mobile", et_mobile.getText().toString().trim());
		startActivity(intent);
	}

	private void getVerifyCodeOfRegister() {
		if (TextUtils.isEmpty(et_mobile.getText().toString().trim())) {
			CommonToast.showShortToast("手机号不能为空");
			return;
		}
		showProgressDialog();
		RequestCallBack<ResponseAccountVerifyCode> callBack = new RequestCallBack<ResponseAccountVerifyCode>() {
			@Override
			public void successCallBack(ResponseAccountVerifyCode t) {
				closeDialog();
				// Code 1 is the only success; codes 10001 to 10003 and all others only show a
				// toast and start no countdown, so the link stays clickable.
				if (t.getCode() == 1) {
					CommonToast.showShortToast("获取成功,请查收短信");
					msgCode = t.getVerifycode();
					// 点击“获取验证码”后，按钮显示60秒倒计时，并在“获取验证码”变为灰色，置为不可点击状态
					leftTime = System.currentTimeMillis();
					startCountTime();
				} else if (t.getCode() == 10001) {
					CommonToast.showShortToast("超出每分钟最大请求数");
				} else if (t.getCode() == 10002) {
					CommonToast.showShortToast("超出每小时最大请求数");
				} else if (t.getCode() == 10003) {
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
		AOSRequestManager.getVerifyCodeOfRegister(true, et_mobile.getText().toString(), callBack);
	}

	/**
	 * A single plain ProgressDialog is reused for every verification-code request.
	 */
	void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (!isFinishing()) {
			progressDialog.setMessage("请稍等...");
			progressDialog.show();
		}
	}

	void closeDialog() {
		if (progressDialog != null && !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/*
	 * 开始计时
	 */
	void startCountTime() {
		if (handler == null)
			handler = new Handler();
		if (leftRun == null)
			leftRun = new LeftRun();
		// Schedules the tick one second from now on uptime, on the handler created on the main
		// thread in this method.
		handler.postAtTime(leftRun, SystemClock.uptimeMillis() + 1000);
	}

	/*
	 * 取消计时
	 */
	void cannelLeft() {
		if (handler != null) {
			if (leftRun != null) {
				handler.removeCallbacks(leftRun);
				leftRun = null;
			}
		}
	}

	/**
	 * Each run re-enters initLeft, which either schedules the next tick or cancels the countdown.
	 */
	private class LeftRun implements Runnable {
		@Override
		public void run() {
			initLeft();
		}
	}

	@Override
	protected void onDestroy() {
		if (ConApplication.activityList.size() > 0) {
			ConApplication.activityList.remove(this);
		}
		super.onDestroy();
	}
}
