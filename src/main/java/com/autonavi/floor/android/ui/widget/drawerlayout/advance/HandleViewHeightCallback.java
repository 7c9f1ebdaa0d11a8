/*
 * The drawer layout calls this to get the HandleView height it should use for a given drawer
 * state.
 */
package com.autonavi.floor.android.ui.widget.drawerlayout.advance;

import com.autonavi.floor.android.ui.widget.drawerlayout.GTDrawerLayout;

/**
 * 给出 HandleView 在某个状态下的高度（像素），不大于 0 时使用 HandleView 自身的高度。
 */
public interface HandleViewHeightCallback {
    float heightForState(@GTDrawerLayout.State int state);
}
