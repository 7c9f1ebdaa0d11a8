/*
 * Final step of mobile registration. It takes the phone number and SMS code passed in by the
 * previous screen, has the user type a password twice, checks the input locally and sends it
 * through AOSRequestManager.registerByMobile. onCreate wires the views and two text watchers that,
 * after each edit, enable submit only when both fields hold text. onClick routes taps to clearing,
 * leaving or submitting. registerByMobile shows a progress dialog that its callback closes before
 * acting on the result. mobile and msgCode survive recreation through onSaveInstanceState, and the
 * activity sits in ConApplication.activityList from onCreate to onDestroy.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.ResponseAccountProfileAndCredit;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.paipai.R;

public class GaoDeRegistCommitActivity extends Activity implements View.OnClickListener {


    ImageButton btn_back_common;/**返回*/
    TextView tv_title_common;/**标题头*/



    String mobile;/**手机号：*/
    String msgCode;/** 短信验证码 */

    Button  bt_pwd_delete;/**输入框删除*/
    Button  bt_re_pwd_delete;/**输入框删除*/
    Button bt_gaode_commit;/**确认提交*/


    EditText et_password;
    EditText et_re_password;

    public ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because
        // requestWindowFeature must run before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the shared list holds this activity only while
        // it is alive.
        ConApplication.activityList.add(this);
        // Restores the values written by onSaveInstanceState. The intent is read at the end of
        // onCreate, so when an intent is present its extras overwrite these values, with null if
        // an extra is missing.
        if (savedInstanceState != null) {
            msgCode = savedInstanceState.getString("msgCode");
            mobile = savedInstanceState.getString("mobile");
        }

        setContentView(R.layout.activity_gaode_regist_commit);
        bt_pwd_delete = (Button)findViewById(R.id.bt_pwd_delete);
        bt_re_pwd_delete = (Button)findViewById(R.id.bt_re_pwd_delete);
        bt_gaode_commit = (Button)findViewById(R.id.bt_gaode_commit);
        tv_title_common = (TextView)findViewById(R.id.tv_title_common);
        tv_title_common.setText("设置密码");
        et_password = (EditText)findViewById(R.id.et_password);
        et_re_password = (EditText)findViewById(R.id.et_re_password);
        btn_back_common = (ImageButton)findViewById(R.id.btn_back_common);
        bt_gaode_commit.setOnClickListener(this);
        bt_re_pwd_delete.setOnClickListener(this);
        bt_pwd_delete.setOnClickListener(this);
        btn_back_common.setOnClickListener(this);


        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher shows its own clear button while its field has text, and
                // re-evaluates submit from both fields. For example, password "abcd" with an empty
                // confirmation keeps submit disabled.
                bt_pwd_delete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                //确认密码非空并且输入框非空
                bt_gaode_commit.setEnabled(et_re_password.getText().toString().length() > 0 &&  s.toString().length() > 0);

            }
        });

        et_re_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bt_re_pwd_delete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                //原始密码非空并且确认密码非空
                bt_gaode_commit.setEnabled(s.toString().length() > 0 &&  et_password.getText().toString().length() > 0);
            }
        });



        // mobile and msgCode come from the launching screen. They are checked only for emptiness,
        // and only when submit is pressed, not here.
        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            msgCode = intent.getStringExtra("msgCode");
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pwd_delete:
                et_password.setText("");
                break;
            case R.id.btn_back_common:
                finish();
                // falls through: the confirmation field is cleared as well
            case R.id.bt_re_pwd_delete:
                et_re_password.setText("");
                break;
            case R.id.bt_gaode_commit:
                registerByMobile();
                break;
            case R.id.tv_deal:
                CommonToast.showShortToast("暂未提供");
                break;
        }
    }

    public void registerByMobile() {

        // Checks run in order and stop at the first failure, each showing one toast. First a
        // length below 4 ("abc" fails, "abcd" passes), then a mismatch between the two fields,
        // then a missing phone number, then a missing SMS code. The request is sent only after all
        // four pass.
        if (et_password.getText().toString().length()<4) {

            CommonToast.showShortToast("密码必须超过4个字符");
            return;

        }
        if (!et_password.getText().toString().equals(et_re_password.getText().toString())) {

            CommonToast.showShortToast("密码不一致");
            return;

        }

        if (TextUtils.isEmpty(mobile)) {
            CommonToast.showShortToast("手机号不正确");
            return;
        }
        if (TextUtils.isEmpty(msgCode)) {
            CommonToast.showShortToast("验证码不正确");
            return;
        }
        // The dialog is shown before the request and is closed first thing in both callbacks, so
        // every outcome dismisses it.
        showProgressDialog();

        RequestCallBack<ResponseAccountProfileAndCredit> callback = new RequestCallBack<ResponseAccountProfileAndCredit>() {

            @Override
            public void successCallBack(ResponseAccountProfileAndCredit obj) {
                closeDialog();
                // The result flag decides the outcome. True counts the new-user event and goes to
                // login. Otherwise the server code picks the toast: only 10021 also moves on to
                // login, while 10007, 22 and any other code keep the user here to retry.
                if (obj.isResult()) {
                    /** 新用户完成注册 */
                    UmengUtil.onEvent(ConApplication.getContext(), "BusTask_new_users");
                    CommonToast.showShortToast("注册成功,请登录");
                    toStartLogin();
                } else {
                    if (obj.getCode() == 10021) {
                        CommonToast.showShortToast("手机号已被注册,请直接登录");
                        toStartLogin();
                    } else if (obj.getCode() == 10007) {
                        CommonToast.showShortToast("验证码不正确");
                    } else if (obj.getCode() == 22) {
                        CommonToast.showShortToast("该用户已经登录");
                    } else {
                        CommonToast.showShortToast("注册失败");
                    }

                }

            }

            @Override
            public void failedCallBack(ResponseError error) {
                closeDialog();
                // Transport or server errors show the error's msg after the failure prefix, and
                // the screen stays open.
                CommonToast.showShortToast("注册失败:" + error.msg);
            }
        };

        // The password is read from the field at send time, after validation confirmed that both
        // fields match.
        AOSRequestManager.registerByMobile(mobile, msgCode,  et_password.getText().toString(), callback);

    }
    /**
     * Calls ConApplication.clearOthers with this activity, then opens GaoDeLoginActivity and
     * finishes, so Back cannot return to this screen.
     */
    private void toStartLogin() {
        ConApplication.clearOthers(this);

        Intent loginIntent = new Intent(this, GaoDeLoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    void showProgressDialog() {
        // The dialog is created once and reused on later submits. show is skipped while the
        // activity is finishing, since showing a dialog on a finishing activity can fail.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!isFinishing()) {
            progressDialog.setMessage("请稍等...");
            progressDialog.show();
        }

    }

    void closeDialog() {

        // Dismisses only when a dialog exists and the activity is not finishing. A response
        // arriving after finish leaves the dialog alone.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back from savedInstanceState.
        outState.putString("mobile", mobile);
        outState.putString("msgCode", msgCode);
    }

    @Override
    protected void onDestroy() {
        // Removes the entry added in onCreate.
        if (ConApplication.activityList.size() > 0) {
            ConApplication.activityList.remove(this);
        }
        super.onDestroy();
    }
}
