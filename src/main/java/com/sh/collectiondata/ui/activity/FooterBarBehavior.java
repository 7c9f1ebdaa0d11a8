/*
 * A CoordinatorLayout behavior that keeps the attached view moving in step with an AppBarLayout.
 * Whenever the app bar moves, the child is translated by the negative of the bar's top. For
 * example, a bar scrolled up to top -100 moves the child down 100 px.
 */
package com.sh.collectiondata.ui.activity;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FooterBarBehavior extends CoordinatorLayout.Behavior<View> {
    public FooterBarBehavior() {
        super();
    }

    /**
     * Needed for attaching the behavior from XML, which inflates behaviors through this (Context,
     * AttributeSet) constructor.
     */
    public FooterBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof RecyclerView) {
            dependency.getHeight();
        }

        // Only an AppBarLayout sibling is treated as a dependency.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(-dependency.getTop());
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
