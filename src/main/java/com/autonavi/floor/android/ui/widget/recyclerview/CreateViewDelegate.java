/*
 * Splits item creation in two: a view type is picked from the bundle, then a view is built for
 * that type.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

/**
 * 按 Bundle 决定列表项的类型，并按类型创建列表项 View。
 */
public interface CreateViewDelegate<ItemView, Bundle> {

    int getViewType(Bundle bundle);

    ItemView createView(int viewType);
}
