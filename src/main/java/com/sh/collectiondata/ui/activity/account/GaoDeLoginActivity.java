/*
 * Shows a phone-and-password login form and sends the credentials through AOSRequestManager.login;
 * a response code of E0 saves the returned user record, the login flag and the token. A second
 * request then checks signing status before MainTabActivity2 opens. One progress dialog is shared
 * by both requests: it is shown before login and dismissed by whichever callback ends the chain.
 * If the status is not "1", a non-cancelable agreement dialog lets the user go on or open
 * SignAgreementActivity, and a result code of 1000 from there completes the login. Both the back
 * key and the title back button go to StartFirstActivity and close this screen.
 */
package com.sh.collectiondata.ui.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.StartFirstActivity;
import com.sh.collectiondata.ui.activity.mine.SignAgreementActivity;
import com.sh.paipai.R;

/**
 * 高德账号登录
 */
public class GaoDeLoginActivity extends Activity implements OnClickListener {
	Button btn_mobile_delete;
	Button bt_gaode_login;
	Button btn_visible;
	TextView tv_find_password;
	TextView tv_regist;
	TextView tv_title_common;// 标题
	ImageButton btn_back_common;
	EditText et_mobile;// 手机号
	EditText et_password;// 密码
	/**
	 * Agreement dialog built by showAuthDialog; kept in a field so loginSuccess can dismiss it on
	 * every path into the main screen.
	 */
	private Dialog dialog;
	/**
	 * Built once by showProgressDialog and reused for every login attempt, so the custom layout is
	 * set up only on the first call.
	 */
	public ProgressDialog progressDialog;// 进度条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Registered in the application's shared activity list; onDestroy removes it again.
		ConApplication.activityList.add(this);
		setContentView(R.layout.activity_gaode_login);
		btn_mobile_delete = (Button) findViewById(R.id.bt_mobile_clear);
		btn_visible = (Button) findViewById(R.id.btn_pwd_visible);
		bt_gaode_login = (Button) findViewById(R.id.bt_gaode_login);
		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_title_common = (TextView) findViewById(R.id.tv_title_common);
		tv_title_common.setText("高德账号登录");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_back_common = (ImageButton) findViewById(R.id.btn_back_common);
		bt_gaode_login.setOnClickListener(this);
		btn_visible.setOnClickListener(this);
		btn_mobile_delete.setOnClickListener(this);
		tv_find_password.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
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
				// The clear button follows the raw length, while enabling uses the trimmed mobile;
				// for example "  " shows the clear button but keeps login disabled.
				btn_mobile_delete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
				bt_gaode_login.setEnabled(s.toString().trim().length() > 0 && et_password.getText().toString().length() > 0);
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				bt_gaode_login.setEnabled(et_mobile.getText().toString().length() > 0 && s.toString().length() > 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_mobile_clear:
			et_mobile.setText("");
			break;
		case R.id.btn_pwd_visible:
			// Exact match on text-plus-password type; the first tap switches to plain text with
			// the pwd_visible icon, and any other type falls to the hide branch.
			if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 显示密码
				et_password.setInputType(InputType.TYPE_CLASS_TEXT); // 设置InputType
				btn_visible.setBackgroundResource(R.drawable.pwd_visible);
			} else {// 隐藏密码
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				btn_visible.setBackgroundResource(R.drawable.pwd_visible_no);
			}
			break;
		case R.id.bt_gaode_login:
			login();
			break;
		case R.id.tv_find_password:
			startActivity(new Intent(GaoDeLoginActivity.this, FindPasswordActivity.class));
			break;
		case R.id.tv_regist:
			intent = new Intent(GaoDeLoginActivity.this, GaoDeRegistActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back_common:
			toStartFirstActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishing after the start removes this login screen from the back stack, so returning from
	 * StartFirstActivity does not land here.
	 */
	private void toStartFirstActivity() {
		Intent intent = new Intent(GaoDeLoginActivity.this, StartFirstActivity.class);
		startActivity(intent);
		finish();
	}

	private void login() {
		String mobile = et_mobile.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// Only the password length is checked here; the mobile field is guarded by the enabled
		// state of the login button. After trimming, "abc" shows a toast and sends nothing, while
		// " abcd " is sent as "abcd".
		if (password.length() < 4) {
			CommonToast.showShortToast("密码长度至少4个字符");
			return;
		}
		// Shown before the request; each callback branch of login and checkIsSign ends by
		// dismissing it.
		showProgressDialog();
		AOSRequestManager.login(mobile, password, new RequestCallBack<ContentUserInfo>() {

			@Override
			public void successCallBack(ContentUserInfo t) {
				// The code is concatenated with an empty string so it is compared as text; a null
				// code becomes "null", and every value other than E0 takes the error branch.
				if (("" + t.code).equals("E0")) {
					// The first element of data is used as the user record; it is flagged, the
					// login flag is set and the user and token are saved before the signing check
					// runs.
					t.data.get(0).setTaoBaoLogin(false);
					PrefsManager.isLogin(GaoDeLoginActivity.this.getApplication(), true);
					ConApplication.saveUserInfo(t.data.get(0));
					PublicUtil.saveStoken();
					// The progress dialog stays open here and is closed by the callbacks of
					// checkIsSign.
					checkIsSign();
				} else {
					closeDialog();
					if (TextUtils.isEmpty(t.message))
						t.message = "服务器连接错误";
					CommonToast.showShortToast(t.message);
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				closeDialog();
				if (TextUtils.isEmpty(error.msg)) {
					CommonToast.showShortToast("登录失败");
				} else
					CommonToast.showShortToast(error.msg);
			}
		});
	}

	/**
	 * Common exit for every successful path: it closes any agreement dialog, opens
	 * MainTabActivity2 and finishes this screen.
	 */
	private void loginSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		Intent intent1 = new Intent();
		intent1.setClass(GaoDeLoginActivity.this, MainTabActivity2.class);
		startActivity(intent1);
		finish();
	}

	/**
	 * Only a successful response whose signStatus is not "1" holds the user on this screen; a
	 * failed response or a network error still shows a toast and proceeds to the main screen.
	 */
	private void checkIsSign() {
		AOSRequestManager.isSign(new RequestCallBack<ResponseIsSign>() {

			@Override
			public void successCallBack(ResponseIsSign responseIsSign) {
				closeDialog();
				if (responseIsSign.success) {
					if ("1".equals(responseIsSign.data.signStatus)) {
						loginSuccess();
					} else
						showAuthDialog();
				} else {
					CommonToast.showShortToast("查询签约状态失败：" + responseIsSign.desc);
					loginSuccess();
				}
			}

			@Override
			public void failedCallBack(ResponseError error) {
				closeDialog();
				CommonToast.showShortToast("查询签约状态失败：" + error.msg);
				loginSuccess();
			}
		});
	}

	/**
	 * A new non-cancelable dialog is built on each call, so the back key cannot dismiss it; the
	 * user must pick later or look.
	 */
	private void showAuthDialog() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_agreement);
		dialog.setCancelable(false);
		dialog.findViewById(R.id.tv_later).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loginSuccess();
			}
		});
		dialog.findViewById(R.id.tv_look).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GaoDeLoginActivity.this, SignAgreementActivity.class);
				intent.putExtra("tag", "auth");
				// Launched for a result; the dialog is not dismissed here, so it is still showing
				// when SignAgreementActivity returns.
				startActivityForResult(intent, 1000);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: a result of 1000 finishes the login, and any other
		// result leaves the agreement dialog up so the user can choose again.
		if (resultCode == 1000) {
			loginSuccess();
		}
	}

	/**
	 * On the first call it builds the dialog with a black vertical box holding a spinner and a
	 * label; later calls only show it again if it is hidden and the activity is not finishing.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(GaoDeLoginActivity.this, R.style.custom_dialog);
			if (!isFinishing())
				progressDialog.show();
			LinearLayout ll = new LinearLayout(GaoDeLoginActivity.this);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			progressDialog.setContentView(ll, p);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			ll.setBackgroundColor(Color.BLACK);
			// Padding is in pixels: 150 on the left and right, 50 on the top and bottom.
			ll.setPadding(150, 50, 150, 50);
			ProgressBar pb = new ProgressBar(GaoDeLoginActivity.this);
			ll.addView(pb, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(GaoDeLoginActivity.this);
			tv.setText("登录中...");
			tv.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p2.gravity = Gravity.CENTER;
			ll.addView(tv, p2);
		}
		if (!isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void closeDialog() {
		// Dismissal is skipped once the activity is finishing, because the network callbacks can
		// arrive after the user has already left.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (ConApplication.activityList.size() > 0) {
			ConApplication.activityList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the key down and returning true keeps the default back handling from finishing
		// the activity without opening StartFirstActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			toStartFirstActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
