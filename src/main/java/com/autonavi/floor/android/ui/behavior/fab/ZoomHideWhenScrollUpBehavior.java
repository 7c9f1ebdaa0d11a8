/*
 * A CoordinatorLayout behavior for a FloatingActionButton that slides the button down out of sight
 * when nested content scrolls up and slides it back when the content scrolls down. The layout
 * first asks onStartNestedScroll whether to follow a scroll, then reports each step to
 * onNestedScroll, which picks a direction and calls animateOut or animateIn. One mIsAnimating
 * flag, shared by both animations, makes a new request be ignored while any slide is running.
 */
package com.autonavi.floor.android.ui.behavior.fab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Has only the (Context, AttributeSet) constructor, which is the one used when the behavior is
 * named in a layout file.
 */
public class ZoomHideWhenScrollUpBehavior extends FloatingActionButton.Behavior {
    private Interpolator mInterpolator = new FastOutSlowInInterpolator();
    /**
     * Set when a slide starts and cleared when it ends or is cancelled; while true, both
     * animateOut and animateIn return at once, so a reversal during a slide is dropped, not
     * queued.
     */
    private boolean mIsAnimating = false;



    public ZoomHideWhenScrollUpBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * For touch scrolls, a purely vertical axis is accepted even when the base class declines; for
     * other scroll types, such as flings, only the base class decides. The test is an exact match,
     * so a combined vertical and horizontal axes value relies on the base answer alone.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fab, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        Log.i("张三", "onStartNestedScroll");
        boolean isStartNestedScroll = super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild, target, axes, type);
        if (type != ViewCompat.TYPE_TOUCH) {
            return isStartNestedScroll;
        } else  {
            return isStartNestedScroll || (axes == View.SCROLL_AXIS_VERTICAL);
        }
    }






    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fab, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        Log.i("张三", "onNestedScroll");

        // Direction is read only when one of the consumed and unconsumed deltas is zero. Example:
        // dyConsumed 12 and dyUnconsumed 0 means the content moved up, so the button hides. If
        // both are nonzero, as with 5 and 3, neither branch runs.
        if ((dyConsumed > 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed > 0)) {
            // 上滑
            animateOut(fab);
        } else if ((dyConsumed < 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed < 0)) {
            // 下滑
            animateIn(fab);
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        Log.i("张三", "onStopNestedScroll");
    }

    /**
     * Skipped while any slide is running, including one that is already hiding the button.
     */
    private void animateOut(final FloatingActionButton fab) {
        if (mIsAnimating) return;
        // Moves the button down by its height plus bottom margin, e.g. 56 + 16 = 72 px, which
        // takes it fully past its resting bottom edge. withLayer draws it on a hardware layer
        // during the slide.
        ViewCompat.animate(fab)
                .translationY(fab.getHeight() + getMarginBottom(fab))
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
                        // Made invisible only once the slide finishes, so it stays drawn while
                        // moving out; a cancelled slide leaves it visible.
                        fab.setVisibility(View.INVISIBLE);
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


    private void animateIn(FloatingActionButton fab) {
        if (mIsAnimating) return;
        // Made visible before the slide starts so it is drawn while it returns to a translation of
        // 0.
        fab.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab)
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
     * Returns 0 when the layout params carry no margins, so the hide offset is then just the
     * height.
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
