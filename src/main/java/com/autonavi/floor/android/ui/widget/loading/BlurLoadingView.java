/*
 * Loading overlay whose background is a blurred snapshot of the parent it covers. Before being
 * added, beforeAddToParent captures the parent's drawing cache, shrinks it, blurs it with the set
 * radius and installs it as the background. setBackgroundColor is a no-op, so the theme color
 * applied after showing does not replace that image.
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
public class BlurLoadingView extends LoadingView {

    private boolean mBlurEnable = true;
    private int mBlurRadius = 25; // 0~25

    public BlurLoadingView(Context context) {
        super(context);
    }

    public BlurLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void beforeAddToParent(ViewGroup parent) {
        super.beforeAddToParent(parent);
        // 这里创建模糊样式的 View
        if (mBlurEnable) {
            initBlurMode(parent);
        }
    }

    public BlurLoadingView setBlurEnable(boolean blurEnable) {
        mBlurEnable = blurEnable;
        return this;
    }

    /**
     * @param radius 0-25, 0 表示关闭模糊效果
     */
    public BlurLoadingView setBlurRadius(int radius) {
        // Zero or a negative value turns blur off and keeps the old radius. Values above 25 are
        // clamped, so 40 becomes 25. A positive radius does not turn blur back on.
        if (radius <= 0) {
            mBlurEnable = false;
            return this;
        }
        mBlurRadius = radius > 25 ? 25 : radius;
        return this;
    }

    protected void initBlurMode(@NonNull ViewGroup parent) {
        parent.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = parent.getDrawingCache();

        // With no cache bitmap there is no snapshot, so no blurred background is set and caching
        // is switched off again.
        if (cacheBitmap == null) {
            parent.setDrawingCacheEnabled(false);
            return;
        }

        // Blurring a quarter-size copy touches fewer pixels, and the background drawable is
        // stretched back over the view.
        Bitmap scaledBitmap = BitmapUtils.scale(cacheBitmap, 0.25f);
        cacheBitmap.recycle();

        Bitmap blurredBitmap = BitmapUtils.blur(getContext(), scaledBitmap, mBlurRadius);
        scaledBitmap.recycle();

        setBackground(new BitmapDrawable(getResources(), blurredBitmap));

        parent.destroyDrawingCache();
        parent.setDrawingCacheEnabled(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // ignore
    }
}
