/*
 * A CoordinatorLayout behavior that, on the first dependent view change, attaches a
 * TranslateAnimateHelper to the child in bottom mode, with the child's current Y as its start
 * position, and then defers to BaseScrollBehavior.
 */
package com.sh.collectiondata.ui.activity;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class BottomBehavior extends BaseScrollBehavior {
	public BottomBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onNestPreScrollInit(View child) {

	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
			View dependency) {
		if (canInit) {
			// Clearing canInit keeps this setup from repeating on later changes.
			canInit = false;
			mAnimateHelper = TranslateAnimateHelper.get(child);
			mAnimateHelper.setStartY(child.getY());
			mAnimateHelper.setMode(TranslateAnimateHelper.MODE_BOTTOM);
		}
		return super.onDependentViewChanged(parent, child, dependency);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child,
			View dependency) {
		// The behavior depends on every sibling, so any sibling change reaches
		// onDependentViewChanged and its one-time setup.
		return true;
	}

}
