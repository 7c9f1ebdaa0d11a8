/*
 * This is a single-method contract that an option item implements to supply its own label.
 */
package com.autonavi.floor.android.ui.dialog;

/**
 * 选项对象实现此接口时，选项框显示它的标题（否则显示 toString()）。
 */
public interface ITitleOwner {
    String getTitle();
}
