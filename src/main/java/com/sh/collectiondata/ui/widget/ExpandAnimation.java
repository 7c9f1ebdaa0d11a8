/*
 * Animates a view's layout height from one value to another over a set duration, rewriting its
 * LayoutParams on every frame.
 */
package com.sh.collectiondata.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
	private View v_content;
	private int old_height, new_height;

	public ExpandAnimation(int duration, int old_height, int new_height, View v_content) {
		setDuration(duration);
		this.old_height = old_height;
		this.new_height = new_height;
		this.v_content = v_content;
		// Snapping to old_height here keeps the view from showing its previous size before the
		// first frame runs.
		ViewGroup.LayoutParams layoutParams = v_content.getLayoutParams();
		layoutParams.height = old_height;
		v_content.setLayoutParams(layoutParams);
		v_content.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		ViewGroup.LayoutParams layoutParams = v_content.getLayoutParams();
		// The height is linear in interpolatedTime and truncated to int: going from 100 to 300, it
		// is 200 at 0.5. A smaller new_height shrinks the view.
		layoutParams.height = old_height + (int) ((new_height - old_height) * interpolatedTime);
		v_content.setLayoutParams(layoutParams);
		v_content.requestLayout();
	}
}
