/*
 * Second step of password recovery: it takes the mobile number and verification code from the
 * previous screen, lets the user type and confirm a new password, and sends the three values to
 * AOSRequestManager.resetPassword. Watchers on both password fields toggle each field's delete
 * button. They enable the commit button only when both fields are non-empty. resetPassword checks
 * length, equality and the carried values before showing a progress dialog. Its callback closes
 * the dialog and, on success, clears other activities and opens the login screen. mobile and
 * msgCode are saved in onSaveInstanceState and read back in onCreate.
 */
package com.sh.collectiondata.ui.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.autonavi.paipai.common.bean.response.ResponseAccountRemain;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.paipai.R;

public class FindPasswordCommitActivity extends Activity implements
        OnClickListener {
    EditText et_password, et_re_password;
    Button bt_pwd_delete, bt_re_pwd_delete, bt_gaode_commit;
    ImageButton btn_back_common;
    TextView tv_title_common;

    /**
     * Carried over from the previous screen through the "mobile" and "msgCode" extras; both must
     * be non-empty before a reset is sent.
     */
    String msgCode, mobile;
    public ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        ConApplication.activityList.add(this);
        // Restored values are read first. The intent block at the end of onCreate then assigns
        // both fields again, so the intent's extras win whenever an intent is present.
        if (savedInstanceState != null) {
            msgCode = savedInstanceState.getString("msgCode");
            mobile = savedInstanceState.getString("mobile");
        }
        setContentView(R.layout.activity_find_password_commit);
        bt_pwd_delete = (Button) findViewById(R.id.bt_find_pwd_delete);
        bt_re_pwd_delete = (Button) findViewById(R.id.bt_find_re_pwd_delete);
        bt_gaode_commit = (Button) findViewById(R.id.bt_gaode_find_commit);
        tv_title_common = (TextView) findViewById(R.id.tv_title_common);
        tv_title_common.setText("重设密码");
        et_password = (EditText) findViewById(R.id.et_find_password);
        et_re_password = (EditText) findViewById(R.id.et_find_re_password);
        btn_back_common = (ImageButton) findViewById(R.id.btn_back_common);
        bt_gaode_commit.setOnClickListener(this);
        bt_re_pwd_delete.setOnClickListener(this);
        bt_pwd_delete.setOnClickListener(this);
        btn_back_common.setOnClickListener(this);

        et_password.addTextChangedListener(new TextWatcher() {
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

                // Shows the delete button only while the field has text, so an empty field has
                // nothing to clear.
                bt_pwd_delete
                        .setVisibility((s.toString().length() > 0) ? View.VISIBLE
                                : View.GONE);
                // Commit needs both fields non-empty; the second watcher repeats the test with the
                // roles swapped, so typing in either field updates it.
                bt_gaode_commit
                        .setEnabled((et_re_password.getText().toString()
                                .length() > 0)
                                && (s.toString().length() > 0));
            }
        });

        et_re_password.addTextChangedListener(new TextWatcher() {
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

                bt_re_pwd_delete
                        .setVisibility((s.toString().length() > 0) ? View.VISIBLE
                                : View.GONE);
                bt_gaode_commit
                        .setEnabled((s.toString().length() > 0)
                                && (et_password.getText().toString().length() > 0));
            }
        });

        // getStringExtra yields null for a missing key, and resetPassword's emptiness checks then
        // stop the request.
        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            msgCode = intent.getStringExtra("msgCode");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_find_pwd_delete:// 删除密码
                et_password.setText("");
                break;
            case R.id.btn_back_common:
                this.finish();
            case R.id.bt_find_re_pwd_delete:// 删除重复密码
                et_re_password.setText("");
                break;
            case R.id.bt_gaode_find_commit: // 完成
                resetPassword();
                break;
            default:
                break;
        }
    }

    public void resetPassword() {
        // Rejects fewer than 4 characters: a 3-character password stops here, while exactly 4
        // passes.
        if (et_password.getText().toString().length() < 4) {
            CommonToast.showShortToast("密码必须超过4个字符");
            return;
        }
        // Exact, case-sensitive comparison with no trimming, so a trailing space makes the two
        // differ.
        if (!(et_password.getText().toString().equals(et_re_password.getText()
                .toString()))) {
            CommonToast.showShortToast("密码不一致");
            return;
        }
        // Catches a screen started without the previous step's extras.
        if (TextUtils.isEmpty(mobile)) {
            CommonToast.showShortToast("手机号不正确");
            return;
        }
        if (TextUtils.isEmpty(msgCode)) {
            CommonToast.showShortToast("验证码不正确");
            return;
        }
        // Shown before the request; both callbacks close it.
        showProgressDialog();
        RequestCallBack<ResponseAccountRemain> requestCallBack = new RequestCallBack<ResponseAccountRemain>() {
            @Override
            public void successCallBack(ResponseAccountRemain rsRemain) {
                closeDialog();
                // isResult is checked before any code. Code 10021 also sends the user to login,
                // while 10007 and 22 only show a toast and leave the user here to retry.
                if (rsRemain.isResult()) {
                    CommonToast.showShortToast("重置成功,请登录");
                    toStartLogin();
                } else if (rsRemain.getCode() == 10021) {
                    CommonToast.showShortToast("手机号已被注册,请直接登录");
                    toStartLogin();
                } else if (rsRemain.getCode() == 10007) {
                    CommonToast.showShortToast("验证码不正确");
                } else if (rsRemain.getCode() == 22) {
                    CommonToast.showShortToast("该用户已经登录");
                } else {
                    CommonToast.showShortToast("重置失败");
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                closeDialog();
                CommonToast.showShortToast("重置失败:" + error.msg);
            }
        };
        // Arguments go in the order code, mobile, password; the password field text is sent
        // untrimmed.
        AOSRequestManager.resetPassword(msgCode, mobile, et_password.getText()
                .toString(), requestCallBack);
    }

    /**
     * Hands this activity to ConApplication.clearOthers, starts the login screen and then finishes
     * itself, so Back from login does not return here.
     */
    private void toStartLogin() {
        ConApplication.clearOthers(FindPasswordCommitActivity.this);
        startActivity(new Intent(this, GaoDeLoginActivity.class));
        finish();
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
        // Skipped when the dialog was never created or the activity is finishing.
        if (progressDialog != null && !this.isFinishing())
            progressDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the carried values so a recreated instance still has them for resetPassword.
        super.onSaveInstanceState(outState);
        outState.putString("mobile", mobile);
        outState.putString("msgCode", msgCode);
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
