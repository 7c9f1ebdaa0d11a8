/*
 * Gives the caller a hook that runs before the drawer layout starts an automatic scroll towards a
 * state.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

/**
 * 自动滚动到某个状态之前回调
 */
public interface OnPreScrollListener {
    void onBeforeScroll(GTDrawerLayout drawerLayout, @GTDrawerLayout.State int state);
}
