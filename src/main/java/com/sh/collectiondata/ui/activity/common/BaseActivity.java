/*
 * Abstract base for FragmentActivity screens. onCreate applies PublicUtil's attributes and the
 * status bar colour, calls the init hook and adds the activity to ConApplication.activityList,
 * which onDestroy undoes. onResume and onPause bracket Umeng page tracking when a page name is
 * set, and a resume may start a device report through AppIntentService. The Back key is consumed
 * and handed to finishLifecycle for subclasses to handle.
 */
package com.sh.collectiondata.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.service.AppIntentService;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.ui.widget.Title;
import com.sh.paipai.R;

public abstract class BaseActivity extends FragmentActivity {

    private String mPageName = "";
    private String mUmengPageName = "";

    private Title title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PublicUtil.setActivityAttri(this);
        super.onCreate(savedInstanceState);
        ConApplication.setWindowsStatutsBarColor(this);
        // init is an empty hook for subclasses. It runs after super.onCreate but before the
        // activity joins activityList.
        init();
        ConApplication.activityList.add(this);
    }


    /**
     * Needs a content view containing R.id.myheader, so call it after setContentView. The Title
     * built here is kept in the title field.
     */
    public void initTitle(int resId) {
        View myheader = findViewById(R.id.myheader);
        title = new Title(this, myheader);
        title.setTitle(resId);
    }

    /**
     * Page tracking in onResume and onPause is skipped while this name is empty, which is its
     * initial value.
     */
    public void setUMengActivityPageName(String pageName) {
        this.mUmengPageName = pageName;
    }


    protected void init() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mUmengPageName)) {
            UmengUtil.onPageStart(mUmengPageName);
        }
        // Checked on every resume, so the report service may start each time the screen returns to
        // the front.
        if (PublicUtil.isReportDeviceInfo()) {
            startReportDevice();
        }
        UmengUtil.onResume(this);
    }

    private void startReportDevice() {
        Intent intent = new Intent(this, AppIntentService.class);
        intent.setAction("ACTION_REPORT_DEVICE");
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mUmengPageName)) {
            UmengUtil.onPageEnd(mUmengPageName);
        }
        UmengUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Guarded removal of the entry added in onCreate.
        if (ConApplication.activityList.contains(this)) {
            ConApplication.activityList.remove(this);
        }
        super.onDestroy();
    }

    protected void createPage(String pageName) {

        this.mPageName = pageName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches super. With the empty default
        // finishLifecycle the key does nothing, so a subclass must override finishLifecycle to
        // close its screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishLifecycle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishLifecycle() {
    }
}
