/*
 * Polls the mock-location setting once per second on a background thread and calls the listener
 * each time the setting is found on. The constructor stores the context and listener and sets the
 * shared mIsCheck flag. start() launches a new CheckThread, which sets the flag again and loops
 * while it holds. end() clears the flag, so the loop ends after its current sleep.
 */
package com.autonavi.lib.gps;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * 检测MOCK GPS开关的类
 * 
 */

public class CheckMock {
	private CheckMockListener mListener;

	private boolean mIsCheck;
	
	private Context context;

	private void setContext(Context context) {
		this.context = context;
	}
	
	private void setCheck(boolean check) {
		this.mIsCheck = check;
	}

	private void setCheckMockListener(CheckMockListener listener) {
		mListener = listener;
	}

	public CheckMock(Context context, CheckMockListener listener) {
		setCheck(true);
		setContext(context);
		setCheckMockListener(listener);
	}

	public void start() {
		// Each call starts a separate thread, but all of them loop on the one flag, so a single
		// end() stops every one.
		CheckThread mCheckThread = new CheckThread();
		mCheckThread.start();
	}

	public void end() {
		Log.i("CheckMockUtil", "关闭检测");
		setCheck(false);
	}

	// --------------暴露外面的静态方法-----------------------

	public static boolean checkMockGpsIsOpen(Context context) {
		try {
			if (Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION) > 0) {
				return true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	class CheckThread extends Thread {

		@Override
		public void run() {
			Log.i("CheckMockUtil", "后台开始检测MOCK GPS");
			setCheck(true);
			while (mIsCheck) {
				// The loop does not stop on a hit, so the listener is called about once per second
				// while the setting stays on.
				if (checkMockGpsIsOpen(context)) {
					Log.w("CheckMockUtil", "检测到MOCK GPS开关开着");
					if (mListener != null) {
						mListener.checkMockOpening();
					}
				}

				try {
					this.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public interface CheckMockListener {

		public void checkMockOpening();
	}
}
