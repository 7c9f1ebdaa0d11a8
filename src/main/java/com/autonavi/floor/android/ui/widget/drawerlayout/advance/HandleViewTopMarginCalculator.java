/*
 * Lets the caller decide the snap position, mapping the HandleView's released topMargin to a
 * settling topMargin.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

/**
 * 手指抬起时，按 HandleView 当前的 topMargin 算出它要停靠的 topMargin。
 */
public interface HandleViewTopMarginCalculator {
    int calculateTopMargin(int topMargin, GTDrawerLayout drawerLayout);
}
