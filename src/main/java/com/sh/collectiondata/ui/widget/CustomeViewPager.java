/*
 * Lets nested ViewPagers handle their own horizontal swipes. canScroll reports any child ViewPager
 * as scrollable, so this pager leaves the drag to the inner one instead of taking it.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 修复当ViewPager的children还是ViewPager的时候无法完相应事件的问题
 */
public class CustomeViewPager extends ViewPager {

	public CustomeViewPager(Context context) {
		super(context);
	}

	public CustomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
