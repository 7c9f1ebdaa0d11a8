/*
 * Reads and writes strings in one private preferences file, which is opened on first use and
 * cached in a static field shared by all calls.
 */
package com.autonavi.deviceidlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static SharedPreferences mUserSp;
	private static final String CONFIGURATION_SP_FILE_NAME = "configuration_file";

	public static void putStringValue(Context context, String key, String value) {
		init(context);
		mUserSp.edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key) {
		init(context);
		return mUserSp.getString(key, "");
	}

	private static void init(Context context) {
		synchronized (SharedPreferencesUtil.class) {
			if (mUserSp == null) {
				// Synchronized so that concurrent first calls open it only once; contexts passed
				// on later calls are ignored.
				mUserSp = context.getSharedPreferences(CONFIGURATION_SP_FILE_NAME, Context.MODE_PRIVATE);
			}
		}
	}
}
