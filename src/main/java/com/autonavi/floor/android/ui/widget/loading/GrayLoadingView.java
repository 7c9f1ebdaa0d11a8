/*
 * Loading overlay whose background is a grayscale snapshot of the parent it covers.
 * beforeAddToParent runs the base back-key setup. If gray mode is enabled, it then captures the
 * parent's drawing cache, converts it with BitmapUtils.gray and sets the result as the background.
 * setBackgroundColor does nothing, so the theme color applied after showing keeps that image.
 */
package com.autonavi.floor.android.ui.widget.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.autonavi.floor.android.ui.utils.BitmapUtils;

/**
 * Loading View 的栗子, 使用这个控件, 可以在全屏显示 loading 和一个 progress bar
 * 同时还可以拦截 Activity 的 back 事件
 *
 * 可以自行依葫芦画瓢, 按需定制
 */
public class GrayLoadingView extends LoadingView {

    private boolean mGrayEnable = true;

    public GrayLoadingView(Context context) {
        super(context);
    }

    public GrayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void beforeAddToParent(ViewGroup parent) {
        super.beforeAddToParent(parent);
        if (mGrayEnable) {
            // 在这里创建灰化的 View
            initGrayMode(parent);
        }
    }

    public GrayLoadingView setGrayEnable(boolean grayEnable) {
        this.mGrayEnable = grayEnable;
        return this;
    }

    protected void initGrayMode(@NonNull ViewGroup parent) {
        parent.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = parent.getDrawingCache();

        // Without a cache bitmap the snapshot step is skipped and caching is turned off again.
        if (cacheBitmap == null) {
            parent.setDrawingCacheEnabled(false);
            return;
        }

        Bitmap grayBitmap = BitmapUtils.gray(getContext(), cacheBitmap);
        cacheBitmap.recycle();
        setBackground(new BitmapDrawable(getResources(), grayBitmap));

        // The drawing cache is released and disabled once the gray copy is the background.
        parent.destroyDrawingCache();
        parent.setDrawingCacheEnabled(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // ignore
    }
}
