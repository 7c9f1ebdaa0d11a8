/*
 * Abstract base screen that, on create, loads the user from ConApplication, adds itself to the
 * shared ConApplication.allActivity list and prepares a mock-location dialog. It removes itself
 * from that list on destroy. The back key is routed to the abstract pressKeyBack. Page start and
 * end tracking through UmengUtil is paired across onResume and onPause once a page name is set,
 * and each resume may start a device-info report through AppIntentService. A lazily built re-login
 * dialog hands control to reLogin, which subclasses override.
 */
package com.sh.busstationcollection.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.autonavi.lib.gps.CheckMock;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.service.AppIntentService;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.prinefen.thread.dispatcher.ThreadDispatcher;
import com.sh.collectiondata.ui.widget.CustomDialog;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Loaded from ConApplication.getUserInfo only when still null at onCreate, so a value set
     * earlier is kept.
     */
    public EnterpriseDTO user;
    public ConApplication app;
    ProgressDialog progressDialog;
    /**
     * Built once on first use and reused afterwards, so repeated expiry prompts share one dialog.
     */
    public Dialog loginDialog;

    /**
     * 显示dialog
     */
    public void showLoginDialog() {
        if (loginDialog == null) {
            // The button dismisses the dialog and then calls reLogin, which is empty here and
            // takes effect only when a subclass overrides it.
            loginDialog = CustomDialog.createOneButtonDialog(this, "您的帐号已过期,请重新登录", "重新登录",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isFinishing()) {
                                loginDialog.dismiss();
                                reLogin();
                            }
                        }
                    }, false);
        }
        // The isShowing check stops a second show while the prompt is already up, and the
        // isFinishing check avoids showing on a window that is going away.
        if (!isFinishing() && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    /**
     * 重新登录
     */
    protected void reLogin() {
    }

    @Override
    protected void onCreate(Bundle arg0) {

        //设置状态栏的颜色
        ConApplication.setWindowsStatutsBarColor(this);
        if (null == user) {
            user = ConApplication.getUserInfo();
        }
        app = (ConApplication) getApplicationContext();
        // The contains check keeps the shared list free of duplicates if onCreate runs again for
        // the same instance.
        if (!ConApplication.allActivity.contains(this)) {
            ConApplication.allActivity.add(this);
        }
        super.onCreate(arg0);

        // 模拟定位提示框
        if (null == checkGpsDialog) {

            // The button first tries the developer-options screen and falls back to the general
            // settings screen when no activity handles that action.
            checkGpsDialog = CustomDialog.createCustomDialog(this,
                    "请先关闭允许模拟定位选项再进入公交站拍拍", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            // The new-task flag lets the settings screen start as its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }
                    }, "确认", false, null);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void showToast(final String content) {
        // Null or empty text is dropped before any toast is posted.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Posting to the main thread lets callers on any thread use this, and the application
        // context keeps the toast independent of this activity's lifetime.
        ThreadDispatcher.postMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ConApplication.allActivity.contains(this)) {
            ConApplication.allActivity.remove(this);
        }

    }

    @Override
    public void onClick(View arg0) {
        // Returns early when PublicUtil reports a double click; subclasses calling super get no
        // further action from here.
        if (PublicUtil.isFastDoubleClick()) {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the key-down of back is consumed and returns true, so the default back handling
        // never runs; subclasses decide the outcome in pressKeyBack.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            pressKeyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void pressKeyBack();

    /**
     * Empty by default, which turns off page tracking in onResume and onPause.
     */
    private String mPageName = "";

    @Override
    protected void onPause() {
        super.onPause();
        // Only ends a page that onResume started under the same name, so the start and end calls
        // stay paired.
        if (!TextUtils.isEmpty(mPageName)) {
            UmengUtil.onPageEnd(mPageName);
        }
        UmengUtil.onPause(this);
    }

    /**
     * 设置显示的页面名称
     *
     * @param pageName
     */
    protected void setUMengActivityPageName(String pageName) {
        // Read at the next onResume and onPause, so it should be set before onResume for the start
        // and end calls to match.
        this.mPageName = pageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mPageName)) {
            UmengUtil.onPageStart(mPageName);
            // This active-user event is sent on every resume, but only for screens that set a page
            // name.
            UmengUtil.onEvent(ConApplication.getContext(), "BusTask_active_user");
        }
        UmengUtil.onResume(this);

        //判断是否需要重新上报设备信息
        if (PublicUtil.isReportDeviceInfo()) {
            // PublicUtil decides per resume whether a report is due; the work itself runs in
            // AppIntentService.
            startReportDevice();
        }
    }

    /**
     * 上报设备信息
     */
    private void startReportDevice() {
        Intent mIntent = new Intent(this, AppIntentService.class);
        // The action string selects the device-report task inside AppIntentService.
        mIntent.setAction("ACTION_REPORT_DEVICE");
        startService(mIntent);
    }
    /**
     * Created in onCreate, so it is non-null for any call made after onCreate.
     */
    private Dialog checkGpsDialog = null;

    // 检查Mock Gps 是否打开
    private void checkMockGpsIsOpen() {
        // Shows the dialog while mock location is on and dismisses it otherwise, so calling this
        // repeatedly keeps the dialog in step with the setting.
        if (CheckMock.checkMockGpsIsOpen(getApplicationContext())) {

            checkGpsDialog.show();

        } else {
            if (null != checkGpsDialog) {
                checkGpsDialog.dismiss();
            }
        }
    }
}
