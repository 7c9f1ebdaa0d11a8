/*
 * Notifies the caller that the drawer has settled in a state, along with the HandleView's
 * resulting topMargin.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

/**
 * 滚动到某个状态后回调
 */
public interface OnDidScrollListener {
    void onDidScroll(GTDrawerLayout drawerLayout, @GTDrawerLayout.State int state, int dstTopMargin);
}
