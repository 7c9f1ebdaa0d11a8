/*
 * Snaps a drawer handle to the top, half or bottom position after a drag and returns its new top
 * margin. calculateTopMargin reads the handle's position as a fraction and the drawer's current
 * state (0 top, 2 half, 1 bottom), then picks a target through toTop, toHalf or toBottom. Each
 * helper calls setState on the drawer before returning the margin for that position.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

public class TopHalfBottomCalculator implements HandleViewTopMarginCalculator {

    private float mThresholdFromTop;
    private float mThresholdFromBottom;
    private float mThresholdFromHalfUp;
    private float mThresholdFromHalfDown;

    public TopHalfBottomCalculator() {
        this(0.25f);
    }

    /**
     * One threshold applies to all four directions, and the no-arg form uses 0.25.
     */
    public TopHalfBottomCalculator(float threshold) {
        this(threshold, threshold, threshold, threshold);
    }

    public TopHalfBottomCalculator(float thresholdFromTop, float thresholdFromBottom, float thresholdFromHalfUp, float thresholdFromHalfDown) {
        mThresholdFromTop = thresholdFromTop;
        mThresholdFromBottom = thresholdFromBottom;
        mThresholdFromHalfUp = thresholdFromHalfUp;
        mThresholdFromHalfDown = thresholdFromHalfDown;
    }

    @Override
    public int calculateTopMargin(int topMargin, GTDrawerLayout drawerLayout) {
        double percent = drawerLayout.handleViewTopMarginPercent();
        int state = drawerLayout.state();

        // 在顶部
        if (state == 0) {

            if (percent < mThresholdFromTop) {
                return toTop(drawerLayout);
            }

            if (percent < 0.5 && percent > mThresholdFromTop) {
                return toHalf(drawerLayout);
            }

            if (percent > 0.5) {
                return toBottom(drawerLayout);
            }
        }

        // 在半屏
        if (state == 2) {
            // The handle stays at half while the fraction lies strictly between 0.5 minus the up
            // threshold and 0.5 plus the down threshold, for example 0.25 to 0.75.
            if (percent > 0.5 - mThresholdFromHalfUp && percent < 0.5 + mThresholdFromHalfDown) {
                return toHalf(drawerLayout);
            }

            if (percent < 0.5 - mThresholdFromHalfUp) {
                return toTop(drawerLayout);
            }

            if (percent > 0.5 + mThresholdFromHalfDown) {
                return toBottom(drawerLayout);
            }
        }

        // 在底部
        if (state == 1) {

            if (percent > 1.0f - mThresholdFromBottom) {
                return toBottom(drawerLayout);
            }

            if (percent < 1.0f - mThresholdFromBottom && percent > 0.5) {
                return toHalf(drawerLayout);
            }

            if (percent < 0.5) {
                return toTop(drawerLayout);
            }
        }

        // A fraction exactly equal to a boundary, or a state other than 0, 1 or 2, reaches this
        // line and snaps to the bottom.
        return toBottom(drawerLayout);
    }

    private int toTop(GTDrawerLayout drawerLayout) {
        drawerLayout.setState(0);
        return drawerLayout.getTopRemainHeightPx();
    }

    private int toHalf(GTDrawerLayout drawerLayout) {
        drawerLayout.setState(2);
        // The half position sits half the content height below the top remain, so 1000 and 100
        // give 600.
        return (int)(drawerLayout.getContainHeight() * 0.5)  + drawerLayout.getTopRemainHeightPx();
    }

    private int toBottom(GTDrawerLayout drawerLayout) {
        drawerLayout.setState(1);
        int top = drawerLayout.getHeight();
        int handleViewHeight = drawerLayout.handleViewHeight(drawerLayout.state());
        return top - handleViewHeight - drawerLayout.getBottomRemainHeightPx();
    }
}
