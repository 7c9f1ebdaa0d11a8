/*
 * Base screen for activities built on FragmentActivity. PublicUtil.setActivityAttri is applied
 * before the framework's onCreate, and the local class name is kept as the page name. Each resume
 * reports page start and activity resume to UmengUtil, starts the device-report service when
 * PublicUtil asks for it, and starts and binds the location service. Each pause reports the
 * matching page end and pause.
 */
package com.sh.collectiondata.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.paipai.common.service.AppIntentService;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;

public class NewBaseActivity extends FragmentActivity implements View.OnClickListener{
	private String mUmengPageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so its settings are in place before the framework builds the
		// activity.
		PublicUtil.setActivityAttri(this);
		super.onCreate(savedInstanceState);
		mUmengPageName = getLocalClassName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(mUmengPageName)) {
			UmengUtil.onPageStart(mUmengPageName);
		}
		// The report intent is sent on every resume for as long as PublicUtil.isReportDeviceInfo()
		// returns true.
		if (PublicUtil.isReportDeviceInfo()) {
			startReportDevice();
		}
		UmengUtil.onResume(this);
		
		// Called on every resume, not just the first one.
		LocationUtils.getInstance().startAndBindService();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing by default, so subclasses handle only the clicks they care about.
	 */
	@Override
	public void onClick(View paramView) {
		
	}
	
}
