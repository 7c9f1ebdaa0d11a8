/*
 * Streams each intermediate HandleView topMargin to the caller while the drawer layout is moving.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

/**
 * 滚动中回调 HandleView 的 topMargin
 */
public interface OnScrollingListener {
    void onScroll(GTDrawerLayout drawerLayout, int topMargin);
}
