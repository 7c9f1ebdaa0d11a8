/*
 * Snaps a drawer handle to the top or the bottom after a drag and returns its new top margin. The
 * threshold depends on the drawer's current state, and setState runs before the bottom margin is
 * computed, so handleViewHeight sees the new state.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import android.support.annotation.NonNull;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

public class OnlyTopBottomCalculator implements HandleViewTopMarginCalculator {

    private float mThresholdFromTop;
    private float mThresholdFromBottom;

    public OnlyTopBottomCalculator(){
        this(0.5f, 0.5f);
    }

    public OnlyTopBottomCalculator(float includedThresholdFromTop, float includedThresholdFromBottom) {
        mThresholdFromTop = includedThresholdFromTop;
        mThresholdFromBottom = includedThresholdFromBottom;
    }

    @Override
    public int calculateTopMargin(int topMargin, @NonNull GTDrawerLayout drawerLayout) {
        int top = drawerLayout.getHeight();
        drawerLayout.getBottomRemainHeightPx();

        // state 1: bottom, 0: top
        float threshold = (drawerLayout.state() == 1) ?
                mThresholdFromBottom : mThresholdFromTop;

        // 未超过阈值，回到顶部
        if (topMargin < (int) (drawerLayout.getContainHeight() * threshold) + drawerLayout.getTopRemainHeightPx()) {
            drawerLayout.setState(0);
            return drawerLayout.getTopRemainHeightPx();
        }

        // 向下沉
        drawerLayout.setState(1);
        return top - drawerLayout.handleViewHeight(drawerLayout.state())- drawerLayout.getBottomRemainHeightPx();
    }
}
