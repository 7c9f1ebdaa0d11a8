/*
 * There are two ways to get a drawable. The static create takes pixels directly, while the
 * builder's setters take dp values that build converts using the display density of the given
 * Context. The builder only records values, so one instance can build again for another Context,
 * and each build returns a new GradientDrawable.
 */
package com.autonavi.floor.android.ui.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Px;

/**
 * 生成纯色圆角矩形（可带描边）的 Drawable。
 */
public class DrawableCreator {

    /**
     * Fill and stroke colours default to transparent, so a builder with no fill set draws only its
     * stroke.
     */
    private int mSolidColor = Color.TRANSPARENT;
    private float mCornerRadiusDp;
    private int mStrokeColor = Color.TRANSPARENT;
    private float mStrokeWidthDp;

    public static Drawable create(@ColorInt int color, @Px int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public DrawableCreator setSolidColor(@ColorInt int color) {
        mSolidColor = color;
        return this;
    }

    public DrawableCreator setCornerRadiusDp(float radiusDp) {
        mCornerRadiusDp = radiusDp;
        return this;
    }

    public DrawableCreator setStrokeColor(@ColorInt int color) {
        mStrokeColor = color;
        return this;
    }

    public DrawableCreator setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "#12".
        return setStrokeColor(Color.parseColor(color));
    }

    public DrawableCreator setStrokeWidthDp(float widthDp) {
        mStrokeWidthDp = widthDp;
        return this;
    }

    public Drawable build(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(mSolidColor);
        drawable.setCornerRadius(mCornerRadiusDp * density);
        if (mStrokeWidthDp > 0) {
            // Stroke width is rounded to whole pixels: 0.5 dp at density 3 gives 1.5, which rounds
            // to 2 px, while the corner radius keeps its fraction. A width of 0 or less skips the
            // stroke even if a stroke colour was set.
            drawable.setStroke(Math.round(mStrokeWidthDp * density), mStrokeColor);
        }
        return drawable;
    }
}
