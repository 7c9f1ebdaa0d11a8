/*
 * Shows centred toasts with the application context through one shared Toast. The previous toast
 * is cancelled first, so quick calls replace the message instead of queueing it, and null or empty
 * text shows nothing.
 */
package com.autonavi.paipai.common.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.autonavi.paipai.common.ConApplication;

public class CommonToast {
	private static Toast mToast; // toast

	public static void showShortToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(int resId) {
		String text = ConApplication.getContext().getResources()
				.getString(resId);
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void ShowLongToast(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private static void showToast(final String text, final int duration) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(ConApplication.getContext(), text, duration);
		mToast.setDuration(duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

}
