/*
 * The callback receives the measured view itself, so one listener can serve several views.
 */
package me.prinefen.lib.widgets.interfaces;

import android.view.View;

/**
 * 控件测量完成（onMeasure 之后）时回调
 */
public interface OnMeasuredListener {
    void onMeasured(View view);
}
