/*
 * A ConstraintLayout whose height follows its width and a width-to-height ratio read from XML,
 * defaulting to 1 for a square. onMeasure takes the width the parent offers, divides it by the
 * ratio, and remeasures the children with both sizes exact.
 */
package com.autonavi.floor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.autonavi.floor.android.R;

public class SquareConstraintLayout extends ConstraintLayout {

    private float mScale = 1.0f;

    public SquareConstraintLayout(Context context) {
        super(context);
        init(null);
    }

    public SquareConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SquareConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // For example, width 300 px and ratio 1.5 give height 200, regardless of the height the
        // parent offered.
        int childWidthSize = getMeasuredWidth();
//         高度按宽高比由宽度计算
        int childHeightSize = (int) (childWidthSize / mScale);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.SquareConstraintLayout);
        mScale = typedArray.getFloat(
                R.styleable.SquareConstraintLayout_width_height_scale, 1);

        // Values at or below zero are rejected because onMeasure divides by the ratio.
        if (mScale <= 0) {
            throw new IllegalArgumentException("宽高比不能 <= 0！");
        }

        typedArray.recycle();
    }
}
