package com.autonavi.floor.android.ui.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class DisplayUtils {
	/**
	 * Shared value updated by dp2Px and px2Dip. dp2Px uses the last value seen when it gets a null
	 * context.
	 */
	public static float density = 2.5f;
	private static float OFFSET = 0.5f;

	/**
	 * @param dp the value in dp
	 * @return the value in px Returns value of
	 * <code>dp</code> from DP to pixels in the screen..
	 */
    public static int dp2Px(Context context,float dp) {
    	// Zero returns before the context is touched, so density is not updated.
    	if(dp == 0) return 0;
    	if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
		// Rounds half away from zero, for example 3dp at 2.5 gives 8 and -3dp gives -8.
		int value = (int) (density * dp + (dp >= 0 ? OFFSET : -OFFSET));

		return value;
	}

	/**
	 * @param px the value in px Returns value of
	 * <code>px</code> from PX to dp in the screen..
	 * @return the value in dp
	 */
	public static int px2Dip(Context context,int px) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;

		if (density != 0)
			return (int) (px / density + (px >= 0 ? OFFSET : -OFFSET));

		return (int) (2.5f * px);
	}

	/**
	 * Returns value of
	 * <code>sp</code> from SP to pixels in the screen..
	 *
	 * @param sp the value in sp
	 * @return the value related with sp px
	 */
	public static int sp2Px(Context context, int sp) {
		int value;
		value = (int) (sp
				* context.getResources().getDisplayMetrics().scaledDensity + OFFSET);
		return value;
	}

	/**
	 * @param px the value in px
	 * @return the value in sp Returns value of
	 * <code>sp</code> from px to sp in the screen..
	 */
	public static int px2Sp(Context context, int px) {
		float scaleRatio = context.getResources().getDisplayMetrics().scaledDensity;
		// A zero scale returns the input unchanged instead of dividing by zero.
		if (scaleRatio == 0)
			return px;

		return (int) (px / scaleRatio + OFFSET);
	}
	
	/**
	 * 获取显示的基本数据
	 * @param context 上下文
	 * @return DisplayMetrics, 无法获取时为 null
	 */
	@Nullable
	public static DisplayMetrics getDisplayMetric(Context context) {
		// A null context or null resources gives null. The screen size methods then return
		// defValue.
		if (context == null || context.getResources() == null) {
			return null;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm;
	}

	public static int getScreenWidth(Context context, int defValue) {
		DisplayMetrics dm = getDisplayMetric(context);
		return dm != null ? dm.widthPixels : defValue;
	}

	public static int getScreenHeight(Context context, int defValue) {
		DisplayMetrics dm = getDisplayMetric(context);
		return dm != null ? dm.heightPixels : defValue;
	}
}
