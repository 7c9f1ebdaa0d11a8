/*
 * Shows centered toasts through one shared Toast instance that init creates. Each show call skips
 * empty text and text already on screen, then updates the text and duration and shows the toast,
 * logging any exception it throws.
 */
package com.autonavi.floor.android.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中显示的 Toast, 复用同一个实例
 */
public class KxToast {
	/**
	 * Null until init runs; the show methods dereference it without a check, so init must come
	 * first.
	 */
	private static Toast mCenterToast;

	@SuppressLint("ShowToast")
	public static void init(@NonNull Context context) {
		// The application context keeps this static toast from holding on to an Activity.
		mCenterToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		mCenterToast.setGravity(Gravity.CENTER, 0, 0);
	}

	public static void showLong(CharSequence content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}

		// The same text already on screen is dropped rather than shown again.
		if (isAbandonContent(mCenterToast, content)) {
			return;
		}

		mCenterToast.setText(content);
		// Duration is set on every call because the single instance is shared by both show
		// methods.
		mCenterToast.setDuration(Toast.LENGTH_LONG);
		safeShow();
	}

	public static void showShort(CharSequence content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}

		if (isAbandonContent(mCenterToast, content)) {
			return;
		}

		mCenterToast.setText(content);
		mCenterToast.setDuration(Toast.LENGTH_SHORT);
		safeShow();
	}

	/**
	 * 短时间居中显示
	 *
	 * @param content 内容
	 */
	@Deprecated
	public static void toastCenter(CharSequence content) {
		showShort(content);
	}

	/**
	 * 抛弃要 show 的内容(正在显示的同内容 Toast)
	 *
	 * @param centerToast   本类中的 toast 实例
	 * @param targetContent 要显示的内容
	 *
	 * @return 是否抛弃
	 */
	private static boolean isAbandonContent(Toast centerToast, CharSequence targetContent) {
		View toastLayout = mCenterToast.getView();
		TextView message = (TextView) toastLayout.findViewById(android.R.id.message);

		// 正显示着
		if (toastLayout.getParent() != null) {
			CharSequence msgContent = message.getText();
			return TextUtils.equals(msgContent, targetContent);
		} else {
			return false;
		}
	}

	/**
	 * 防止某些机子上 Toast.show 出问题
	 */
	private static void safeShow() {
		try {
			mCenterToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
