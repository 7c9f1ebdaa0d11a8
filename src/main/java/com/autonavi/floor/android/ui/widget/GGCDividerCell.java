/*
 * Adds optional top and bottom divider lines to a GGCView-based cell. Subclasses supply the two
 * divider views, and either may be null. This class applies a visibility bit mask and left/right
 * margins to them. Values live in fields, so onReadAttributeSet can fill them from XML and
 * onInitSubViews can push them onto the views afterwards. Each public setter both updates its
 * field and applies the value to the divider at once.
 */
package com.autonavi.floor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.autonavi.floor.android.R;

/**
 *
 * <p>GGCView的衍生，具有上下分割线的定制控件</p>
 */
public abstract class GGCDividerCell extends GGCView {
    /**
     * Bit mask: 0b01 shows the top divider and 0b10 shows the bottom one; other bits are ignored.
     */
    private int mDividerVisibility;
    /**
     * Margins in whole pixels, remembered even when the matching divider is null.
     */
    private int mDividerMarginTopLeft, mDividerMarginTopRight, mDividerMarginBottomLeft, mDividerMarginBottomRight;

    public GGCDividerCell(Context context) {
        super(context);
    }

    public GGCDividerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GGCDividerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    protected abstract View getTopDivider();

    @Nullable
    protected abstract View getBottomDivider();

    @Override
    protected void onSetDefaultAttribute() {
        super.onSetDefaultAttribute();
        // 3 is 0b11, so both dividers show unless the divider_visibility attribute or
        // setDividerVisibility says otherwise.
        mDividerVisibility = 3;
    }

    @Override
    protected void onFindSubViews() {

    }

    @Override
    protected void onInitSelf() {

    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GGCDividerCell);
        // The value set in onSetDefaultAttribute is the fallback when the attribute is absent.
        mDividerVisibility = array.getInteger(R.styleable.GGCDividerCell_divider_visibility, mDividerVisibility);
        // getDimension returns a float already converted to pixels; the int cast drops the
        // fraction, so 12.7 becomes 12.
        mDividerMarginTopLeft = (int) array.getDimension(R.styleable.GGCDividerCell_top_divider_margin_start, 0);
        mDividerMarginTopRight = (int) array.getDimension(R.styleable.GGCDividerCell_top_divider_margin_end, 0);
        mDividerMarginBottomLeft = (int) array.getDimension(R.styleable.GGCDividerCell_bottom_divider_margin_start, 0);
        mDividerMarginBottomRight = (int) array.getDimension(R.styleable.GGCDividerCell_bottom_divider_margin_end, 0);
        // Returns the TypedArray to the system pool, so no reads may follow.
        array.recycle();
    }

    @Override
    protected void onInitSubViews() {
        // Applies the stored values to the divider views; subclasses call super first so dividers
        // are set before their own views.
        setDividerVisibility(mDividerVisibility);
        setTopDividerMargin(mDividerMarginTopLeft, mDividerMarginTopRight);
        setBottomDividerMargin(mDividerMarginBottomLeft, mDividerMarginBottomRight);
    }

    /**
     * 设置顶部分割线left-right Margin
     */
    public void setTopDividerMargin(int startMargin, int endMargin) {
        mDividerMarginTopLeft = startMargin;
        mDividerMarginTopRight = endMargin;
        View topDivider = getTopDivider();
        if (topDivider == null) return;
        // Throws ClassCastException unless the divider's layout params are
        // ConstraintLayout.LayoutParams, so the divider must sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topDivider.getLayoutParams();
        layoutParams.leftMargin = startMargin;
        layoutParams.rightMargin = endMargin;
        // Setting the params back is what makes the changed margins take effect in a new layout
        // pass.
        topDivider.setLayoutParams(layoutParams);
    }

    /**
     * 设置底部分割线left-right Margin
     */
    public void setBottomDividerMargin(int startMargin, int endMargin) {
        mDividerMarginBottomLeft = startMargin;
        mDividerMarginBottomRight = endMargin;
        View bottomDivider = getBottomDivider();
        if (bottomDivider == null) return;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomDivider.getLayoutParams();
        layoutParams.leftMargin = startMargin;
        layoutParams.rightMargin = endMargin;
        bottomDivider.setLayoutParams(layoutParams);
    }

    /**
     * 设置上下分割线的可见性
     * @param visibility 0b--bottom_top:bottom/top
     */
    public void setDividerVisibility(int visibility) {
        View topDivider = getTopDivider();
        if (topDivider != null) {
            // Example: visibility 2 (0b10) hides the top divider and shows the bottom one; 0 hides
            // both.
            boolean show = isMasked(visibility, 0b01);
            getTopDivider().setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (getBottomDivider() != null) {
            boolean show = isMasked(visibility, 0b10);
            getBottomDivider().setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The mask is stored even when both dividers are null.
        mDividerVisibility = visibility;
    }

    private boolean isMasked(int flags, int mask) {
        // True only when every bit of mask is also set in flags.
        return ((flags & mask) == mask);
    }
}
