/*
 * A CoordinatorLayout behavior for any ViewGroup that slides it below its resting position when
 * nested content scrolls up and brings it back when the content scrolls down. onStartNestedScroll
 * decides whether to follow a scroll, and onNestedScroll reads each step's direction and calls
 * animateOut or animateIn. Each instance keeps its own mIsAnimating flag, so while one slide runs,
 * requests in either direction are ignored.
 */
package com.autonavi.floor.android.ui.behavior.viewgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class SinkWhenScrollUpBehavior extends CoordinatorLayout.Behavior<ViewGroup> {
    private Interpolator mInterpolator = new FastOutSlowInInterpolator();
    private boolean mIsAnimating = false;



    /**
     * The no-argument constructor allows the behavior to be created in code; the two-argument one
     * is used when it is named in a layout file.
     */
    public SinkWhenScrollUpBehavior() {
        super();
    }

    public SinkWhenScrollUpBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Touch scrolls on exactly the vertical axis are followed even when the base class declines;
     * other scroll types follow the base class only.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ViewGroup child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        boolean isStartNestedScroll = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
        if (type != ViewCompat.TYPE_TOUCH) {
            return isStartNestedScroll;
        } else {
            return isStartNestedScroll || (axes == View.SCROLL_AXIS_VERTICAL);
        }
    }


    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ViewGroup child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Direction counts only when one of the two deltas is zero: dyConsumed 0 with dyUnconsumed
        // -8 means a downward scroll and shows the group. When both deltas are nonzero, nothing
        // moves.
        if ((dyConsumed > 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed > 0)) {
            // 上滑
            animateOut(child);
        } else if ((dyConsumed < 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed < 0)) {
            // 下滑
            animateIn(child);
        }
    }




    private void animateOut(final ViewGroup group) {
        if (mIsAnimating) return;
        // The offset is the group's height plus its bottom margin, e.g. 120 + 0 = 120 px when it
        // has no margin params, enough to move it fully below its own bottom edge.
        ViewCompat.animate(group)
                .translationY(group.getHeight() + getMarginBottom(group))
                .setInterpolator(mInterpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        // Hidden only after the slide completes; on cancel it keeps its visibility
                        // at whatever translation it reached.
                        group.setVisibility(View.INVISIBLE);
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        super.onAnimationCancel(view);
                        mIsAnimating = false;
                    }
                })
                .start();


    }


    private void animateIn(ViewGroup view) {
        if (mIsAnimating) return;
        // Shown first so the group is visible while it returns to a translation of 0; if a slide
        // is already running, this method returns before changing visibility.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view)
                .translationY(0)
                .setInterpolator(mInterpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        super.onAnimationCancel(view);
                        mIsAnimating = false;
                    }
                })
                .start();
    }









    /**
     * Falls back to 0 when the layout params do not extend MarginLayoutParams.
     */
    private int getMarginBottom(View v) {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }






}
