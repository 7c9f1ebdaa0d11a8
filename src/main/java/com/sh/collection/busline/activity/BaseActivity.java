/*
 * Base for the app's fragment activities. It lazily fills the user info and a shared device id,
 * routes the back key to the subclass's pressKeyBack, and reports page start and end through
 * UmengUtil when a page name is set. onCreate builds a dialog that sends the user to developer
 * settings, falling back to general settings, to turn off mock locations. onResume retries
 * anything still null, binds the location service when LocationUtils.isNewLocation is set, and
 * asks AppIntentService to report the device when PublicUtil says to.
 */
package com.sh.collection.busline.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.lib.gps.CheckMock;
import com.autonavi.lib.hardware.DeviceIdManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.service.AppIntentService;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collection.widget.CustomDialog;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every activity instance; it is fetched once and retried only
     * while still null.
     */
    protected static String deviceInfo;
    /**
     * 该界面的用户信息
     */
    public EnterpriseDTO user;

    public Dialog loginDialog;

    /**
     * 检查模拟定位的对话框
     */
    private Dialog checkGpsDialog = null;

    private String mPageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConApplication.setWindowsStatutsBarColor(this);

        // Only filled when null, so a user set before this point is kept.
        if(null == user) {
            user = ConApplication.getUserInfo();
        }

        if(deviceInfo == null) {
            // 取DeviceId
            deviceInfo = DeviceIdManager.getIMEI(this);
        }

        checkGpsDialog = CustomDialog.createCustomDialog(BaseActivity.this, "请关闭模拟定位选项", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Some devices have no developer-settings screen; the ActivityNotFoundException
                // then falls back to the main settings screen, and a failure there is only logged.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "确认", false, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; returning true stops the default
        // finish, and every other key goes to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pressKeyBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Subclasses decide what back does, for example stepping back in a web view or finishing.
     */
    protected abstract void pressKeyBack();

    @Override
    protected void onResume() {
        super.onResume();
        if (LocationUtils.isNewLocation) {
            LocationUtils.getInstance().startAndBindService();
        }

        // Repeated on every resume because the user info or device id may not have been available
        // in onCreate.
        if (null == user) {
            user = ConApplication.getUserInfo();
        }
        if(null == deviceInfo) deviceInfo = DeviceIdManager.getIMEI(this);

        // Page tracking only happens after a subclass calls setUMengActivityPageName; onPause ends
        // the same name that was started here.
        if (!TextUtils.isEmpty(mPageName)) {
            UmengUtil.onPageStart(mPageName);
        }
        UmengUtil.onResume(this);

        if (PublicUtil.isReportDeviceInfo()) {
            startReportDevice();
        }
    }

    /**
     * Hands ACTION_REPORT_DEVICE to AppIntentService, which does the reporting outside this
     * activity.
     */
    private void startReportDevice() {
        Intent mIntent = new Intent(this, AppIntentService.class);
        mIntent.setAction("ACTION_REPORT_DEVICE");
        startService(mIntent);
    }

    private void checkMockGpsIsOpen() {
        boolean result = CheckMock.checkMockGpsIsOpen(getApplicationContext());
        if (result) {
            checkGpsDialog.show();
        } else {
            if(null != checkGpsDialog) {
                checkGpsDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(mPageName)) {
            UmengUtil.onPageEnd(mPageName);
        }
        UmengUtil.onPause(BaseActivity.this);
    }

    /**
     * 设置页面的标志
     *
     * @param pageName
     */
    protected void setUMengActivityPageName(String pageName) {
        this.mPageName = pageName;
    }

    public void showToast(String message) {
        CommonToast.showShortToast(message);
    }
}
