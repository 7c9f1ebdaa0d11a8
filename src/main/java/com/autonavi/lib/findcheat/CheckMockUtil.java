/*
 * Polls the mock-location system setting once per second on a background thread and notifies a
 * registered watcher when the setting is on. start() spawns the thread, which sets the shared
 * isCheck flag to true and loops while it stays true. end() clears the flag, so the loop exits
 * after its current sleep.
 */
package com.autonavi.lib.findcheat;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * 检测MOCK GPS开关的类
 *  
 */

public class CheckMockUtil {
	
	public interface Watcher {
		public void doSomething();
	}
	
	private Watcher watcher;
	
	public void setWatcher(Watcher watcher){
		this.watcher = watcher;
	}
	
	private boolean isCheck = true;	
	
	private void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	private Context context;
	
	public CheckMockUtil(Context context) {
		this.context = context;
	}

	public void start() {
		new Thread() {		
			@Override
			public void run() {
				Log.i("CheckMockUtil", "后台开始检测MOCK GPS");
				// Resetting the flag here lets a later start() poll again after end().
				setCheck(true);
				while (isCheck) {
					// When the setting is on and a watcher is set, the watcher fires once and the
					// loop then stops. With no watcher, it keeps polling.
					if (CheckMockUtil.checkMockGpsIsOpen(context)) {
						Log.w("CheckMockUtil", "检测到MOCK GPS开关开着");
						if(watcher != null){
							watcher.doSomething();
							end();
						}
					} 
					
					try {
						this.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void end() {
		Log.i("CheckMockUtil", "关闭检测");
		setCheck(false);
	}
	
	//--------------暴露外面的静态方法-----------------------
	public static boolean checkMockGpsIsOpen(Context context) {
		try {
			// Any value above zero counts as on; a missing setting is caught and reported as off.
			if (Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION) > 0) {
				return true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
