/*
 * Launch screen that decides where a starting user goes. onCreate reads stored start flags on a
 * pool thread. A first start, or a stored version below 446, posts a delayed message that opens
 * StatementActivity. Otherwise it asks the server for an update, then either shows an update
 * dialog or falls through to showLoginBt. showLoginBt goes straight to MainTabActivity2 when a
 * session exists, and otherwise reveals two login buttons. The bt_taobao path chains SDK auth,
 * server login, saving the user and a sign-status query before the main tab opens, sharing
 * progressDialog and dialog between those callbacks.
 */
package com.sh.collectiondata.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.ui.context.CallbackContext;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.bean.responsecontent.ContentUserInfo;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.ParserBaseResponse;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.CheckApp;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.account.GaoDeLoginActivity;
import com.sh.collectiondata.ui.activity.mine.SignAgreementActivity;
import com.sh.collectiondata.ui.activity.mine.StatementActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.UpgradeUtils;
import com.sh.paipai.R;

public class StartFirstActivity extends Activity implements OnClickListener {

    private ImageView iv_logo;
    private LinearLayout lay_bt;
    private Button bt_gaode, bt_taobao;
    private AlertDialog upDateDialog;//apk更新提示窗
    /**
     * Handler built on the main thread so the pool thread in onCreate can move back to the UI;
     * message 100 is the only one it acts on, and only onCreate sends it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Intent intent = new Intent();
                intent.setClass(StartFirstActivity.this, StatementActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        lay_bt = (LinearLayout) findViewById(R.id.lay_bt);
        bt_gaode = (Button) findViewById(R.id.bt_gaode);
        bt_taobao = (Button) findViewById(R.id.bt_taobao);
        bt_gaode.setOnClickListener(StartFirstActivity.this);
        bt_taobao.setOnClickListener(StartFirstActivity.this);
        // Preferences are read off the main thread; every later UI change is reached through
        // mHandler or through the request callbacks.
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing in this class writes first_start or versionCode back, so these values
                // come from elsewhere.
                SharedPreferences sharedPreferences = getSharedPreferences("init_info",
                        Context.MODE_APPEND);
                boolean first_start = sharedPreferences.getBoolean("first_start", true);
                int oldVersion = sharedPreferences.getInt("versionCode", 0);
                // Example: stored version 0 sets is_new_user; 300 sets is_V330; 446 sets neither
                // flag.
                if (oldVersion == 0) {
                    Editor editor = sharedPreferences.edit();
                    editor.putBoolean("is_new_user", true);
                    editor.apply();
                } else if (oldVersion <= 306) {
                    Editor editor = sharedPreferences.edit();
                    editor.putBoolean("is_V330", true);
                    editor.apply();
                }
                // Any stored version below 446 forces the statement screen whatever first_start
                // holds; at 446 or above the stored first_start decides, defaulting to true when
                // absent.
                if (446 > oldVersion) {
                    first_start = true;
                }
                if (first_start) {
                    Message message = Message.obtain();
                    message.what = 100;
                    // The two-second delay keeps the logo screen visible before StatementActivity
                    // replaces and finishes this activity.
                    mHandler.sendMessageDelayed(message, 2 * 1000);
                } else {
                    //检查更新
                    checkUpdate();
                }
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        final long start_time = System.currentTimeMillis();
        MainRequestManager.checkUpdate(new RequestCallBack<CheckApp>() {
            @Override
            public void successCallBack(final CheckApp content) {

                long current = System.currentTimeMillis();
                long time = current - start_time;


                // A parse result of 0 means the response is usable; any other result, like a
                // failed request, skips the update check so the user is never stuck on this
                // screen.
                if (ParserBaseResponse.praserBaseResponse(StartFirstActivity.this.getApplication(),
                        content) == 0) {

                    checkResult(content);
                } else {
                    showLoginBt();
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                showLoginBt();
            }
        });
    }

    private void showLoginBt() {
        // Both sessionId and the stoken must be non-empty to skip the login choice; either one
        // missing shows the buttons.
        if (!TextUtils.isEmpty(ConApplication.getUserInfo().sessionId) &&
                !TextUtils.isEmpty(ConApplication.getUserInfo().getStoken())) {
            startActivity(new Intent(this, MainTabActivity2.class));
            finish();
            return;
        }
        // The logo moves up 200 px over 1000 ms, and only when that ends do the buttons fade in
        // over 1500 ms, become visible and become clickable.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_logo, "translationY", -200);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(lay_bt, "alpha", 0, 0.5f,
                        1).setDuration(1500).start();
                lay_bt.setVisibility(View.VISIBLE);
                bt_gaode.setClickable(true);
                bt_taobao.setClickable(true);
            }
        });
        animator1.setDuration(1000).start();
    }


    private void checkResult(CheckApp content) {
        if (content == null) {
            showLoginBt();
            return;
        }
        // The server version must be strictly greater than 446, the same value onCreate compares
        // against; e.g. ver 447 shows the dialog, while 446 goes to the login choice.
        boolean isCanUp = content.ver > 446;
        if (isCanUp) {
            createUpDateDialog(content);
        } else {
            showLoginBt();
        }
    }

    /**
     * 更新弹出框
     */
    private void createUpDateDialog(final CheckApp content) {
        String upDateMsg = content.desc;
        // An empty desc falls back to a default message; the first listener is the update button,
        // the second the cancel button.
        upDateDialog = CustomDialog.showUpdateAppDialog(this, "版本更新",
                TextUtils.isEmpty(upDateMsg) ? "系统优化" : upDateMsg,
                "更新", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The isFinishing checks keep the dialog from being touched or shown on an
                        // activity that is already going away.
                        if (!isFinishing()) {
                            upDateDialog.cancel();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // content.url is handed to whatever app handles ACTION_VIEW for that URI.
                        intent.setData(Uri.parse(content.url));
                        // This activity is not finished here, so returning from the browser lands
                        // back on it with the dialog closed and, unless the update is forced, the login choice shown.
                        startActivity(intent);
                        if (!content.forceUpgrade) {
                            showLoginBt();
                        }
                    }
                }, "取消",
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            upDateDialog.cancel();
                        }
                        cancelUpdate(content);
                    }
                });

        if (!isFinishing()) {
            upDateDialog.show();
        }
    }

    /**
     * 开始下载APK
     */
    private void startLoadApk(final CheckApp content) {
        // With apkUrl non-null the download is left to UpgradeUtils; otherwise only a toast asks
        // the user to get the package from operations staff.
        if (content.apkUrl != null) {
            UpgradeUtils.downloadAPK(StartFirstActivity.this, content.url);
        } else {
            KxToast.showShort("请联系运营同学下载更新包，官方QQ群：123456789");
        }
    }

    /**
     * 取消更新
     */
    private void cancelUpdate(final CheckApp content) {
        // A forced upgrade that is cancelled closes every tracked activity and exits the process,
        // so the app cannot be used without updating; a null or optional update just shows the
        // login choice.
        if (content != null && content.forceUpgrade) {
            ConApplication.finishAllActivity();
            this.finish();
            System.exit(0);
        } else {
            showLoginBt();
        }
    }

    @Override
    protected void onResume() {
        // Page start and end are paired under the same "Start" name in onResume and onPause so the
        // time on this screen is measured.
        UmengUtil.onPageStart("Start");
        UmengUtil.onResume(StartFirstActivity.this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtil.onPageEnd("Start");
        UmengUtil.onPause(StartFirstActivity.this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bt_gaode choice hands login to GaoDeLoginActivity and finishes here, while
            // bt_taobao keeps this activity alive for the SDK and server callbacks.
            case R.id.bt_gaode:
                //跳转到高德登陆界面
                startActivity(new Intent(this, GaoDeLoginActivity.class));
                finish();
                break;
            case R.id.bt_taobao:
                //用淘宝登录
                loginByTaobao();
                break;
        }
    }

    void loginByTaobao() {
        // Flow: the SDK auth yields topAuthCode, the server exchanges it for user info, then
        // checkIsSign decides between the agreement dialog and the main tab.
        LoginService loginService = MemberSDK.getService(LoginService.class);
        loginService.auth(this, new LoginCallback() {

            @Override
            public void onSuccess(Session session) {
                String topAuthCode = session.topAuthCode;
                LogUtil.i("DemoUser", "获取淘宝授权码成功！");
                // An empty auth code ends the flow with the progress dialog closed and no message
                // to the user; the buttons stay usable for another try.
                if (TextUtils.isEmpty(topAuthCode)) {
                    ResponseError error = new ResponseError();
                    error.msg = "访问淘宝获取的授权码为null或\"\"！";
                    closeDialog();
                    return;
                }
                showProgressDialog();
                AOSRequestManager.loginByTaobao(session.topAuthCode, new
                        RequestCallBack<ContentUserInfo>() {

                    @Override
                    public void successCallBack(final ContentUserInfo content) {
                        // Prefixing with "" turns code into a String whatever its type, so a null
                        // code compares as "null" rather than throwing; only "E0" counts as
                        // success.
                        if (("" + content.code).equals("E0")) {
                            // The first entry of data is taken as the logged-in user, marked as
                            // this login type, and stored before the stoken is saved and the sign
                            // status queried.
                            content.data.get(0).setTaoBaoLogin(true);
                            PrefsManager.isLogin(StartFirstActivity.this
                                    .getApplication(), true);
                            ConApplication.saveUserInfo(content.data.get(0));
                            PublicUtil.saveStoken();//保存Stoken
                            // The progress dialog stays up here; checkIsSign closes it when its
                            // request returns.
                            checkIsSign();
                        } else {
                            closeDialog();
                            // A missing server message is replaced so the toast always has text.
                            if (TextUtils.isEmpty(content.message)) {
                                content.message = "服务器连接错误";
                            }
                            CommonToast.showShortToast(content.message);
                        }
                    }

                    @Override
                    public void failedCallBack(ResponseError error) {
                        closeDialog();
                        CommonToast.showShortToast("登录失败");
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {
                LogUtil.e("DemoUser", "访问淘宝获取授权码时失败！");
                ResponseError error = new ResponseError();
                error.msg = "访问淘宝获取授权码时失败！";
                closeDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("Test", "resultCode=" + resultCode);
        // Results from the auth SDK's own screens must be forwarded to CallbackContext, or its
        // LoginCallback would not be called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK or 100 shows the progress dialog while the SDK callback continues the login.
        if (resultCode == RESULT_OK || resultCode == 100) {
            showProgressDialog();
        }
        // A resultCode of 1000 ends the flow through loginSuccess, whatever the requestCode was.
        if (resultCode == 1000) {
            loginSuccess();
        }
    }

    private void checkIsSign() {
        AOSRequestManager.isSign(new RequestCallBack<ResponseIsSign>() {
            @Override
            public void successCallBack(ResponseIsSign responseIsSign) {
                // The progress dialog is closed first on every outcome of this last request.
                closeDialog();
                if (responseIsSign.success) {
                    // Only signStatus "1" counts as signed; any other value, null included, asks
                    // the user to sign.
                    if ("1".equals(responseIsSign.data.signStatus)) {
                        //登陆完成，进入首页
                        loginSuccess();
                    } else {
                        showAuthDialog();
                    }
                } else {
                    // A failed query still opens the main tab, so sign status never blocks login.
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
     * Kept in a field so loginSuccess can dismiss the agreement dialog before finishing.
     */
    private Dialog dialog;

    private void showAuthDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_agreement);
        // Not cancelable, so the user must choose either tv_later or tv_look to leave it.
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
                // The dialog stays open while SignAgreementActivity runs; a result of 1000 from it
                // reaches onActivityResult and then loginSuccess.
                Intent intent = new Intent();
                intent.setClass(StartFirstActivity.this, SignAgreementActivity.class);
                intent.putExtra("tag", "auth");
                startActivityForResult(intent, 1000);
            }
        });
        dialog.show();
    }

    public ProgressDialog progressDialog;

    private void showProgressDialog() {
        // Created once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍等...");
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void closeDialog() {
        // A null check covers the case where no login step has shown the dialog yet.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void loginSuccess() {
        // Dismissing here keeps the agreement dialog from outliving the finished activity.
        if (dialog != null) dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(StartFirstActivity.this, MainTabActivity2.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back stops positioning, kills the ":newlocation" process and then this process, so the
        // app ends fully instead of going to the background; true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MLocationManager.getInstance(getApplicationContext()).stopPositioning();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses("com.sh.paipai:newlocation");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
