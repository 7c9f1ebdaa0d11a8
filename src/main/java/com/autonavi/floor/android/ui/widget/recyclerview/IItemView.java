/*
 * Each row is bound from its own bundle, while setData pushes shared key/value data to every row
 * view.
 */
package com.autonavi.floor.android.ui.widget.recyclerview;

/**
 * 列表项 View：由 {@link GGCAdapter} 用 Bundle 绑定界面，setData 传入每一项都共有的数据。
 */
public interface IItemView<Bundle> {

    void updateUIWithBundle(Bundle bundle);

    void setData(String key, Object value);
}
