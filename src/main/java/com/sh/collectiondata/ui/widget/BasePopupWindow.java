/*
 * A PopupWindow that dims the hosting Activity window while it is shown and restores full opacity
 * on dismiss, by setting the window's alpha attribute. On API 24 and above, showAsDropDown is
 * replaced by showAtLocation on the decor view, which places the popup just below the anchor in
 * window coordinates. On 25 and above it also stretches the height to fill the rest of the visible
 * frame. The context is stored only by the two constructors that take both a context and a content
 * view, and both dimming and the newer show path depend on it.
 */
package com.sh.collectiondata.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {

	/**
	 * Set only by the constructors that take a context and a content view. addMask skips dimming
	 * when this is not an Activity, but showAsDropDown and getScreenHeight3 cast it to Activity
	 * without checking.
	 */
	private Context mContext;

	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BasePopupWindow() {
		super();
	}

	public BasePopupWindow(View contentView) {
		super(contentView);
	}

	public BasePopupWindow(int width, int height) {
		super(width, height);
	}

	public BasePopupWindow(Context context,View contentView, int width, int height) {
		super(contentView, width, height);
		mContext = context;
	}

	public BasePopupWindow(Context context,View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		mContext = context;
	}


	/**
	 * 关闭弹窗并恢复窗口透明度
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Alpha 1.0 undoes the 0.5 applied when showing.
		addMask(1.0f);
	}

	@Override
	public void showAsDropDown(View anchor, int x, int y, int gravity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				// Fills the visible frame below the anchor. With a frame of 1800, an anchor top of
				// 300, an anchor height of 100, y 0 and a status bar of 60: 1800-300-100-0+60 =
				// 1460.
				super.setHeight(getScreenHeight3(mContext) - location[1] - anchor.getHeight() - y + getStatusBarHeight(anchor.getContext()));
			}

			// Gravity 0 on the decor view places the popup's top at the anchor's bottom edge plus
			// y; the gravity argument is not used on this path.
			super.showAtLocation(((Activity) mContext).getWindow().getDecorView(), 0, x,
					location[1] + anchor.getHeight() + y);
		} else {
			super.showAsDropDown(anchor, x, y, gravity);

		}
		// Runs after both branches, so the window stays at half opacity until dismiss restores it.
		addMask(0.5f);
	}
	public int getScreenHeight3(Context context) {
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		return frame.height();
	}

	public  int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		// Looks up the platform dimension by name; when the resource is not found, resourceId is 0
		// and the method returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	private void addMask(float value) {
		if (!(mContext instanceof Activity)) {
			return;
		}
		WindowManager.LayoutParams params = ((Activity)mContext).getWindow().getAttributes();
		params.alpha = value;
		((Activity)mContext).getWindow().setAttributes(params);
	}



	public void showBelow(View view) {
		showAsDropDown(view);
	}
	public void showBelow(View view, int x, int y) {
		showAsDropDown(view, x, y);
	}
}
