/*
 * Scroll view that limits vertical overscroll to 50 dp converted to pixels, for example 150 px at
 * density 3. Horizontal overscroll passes through unchanged.
 */
package com.sh.collectiondata.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


    private static final int MAX_Y_OVERSCROLL_DISTANCE = 50;

    private Context mContext;

    private int mMaxYOverscrollDistance;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    /**
     * The limit is computed once at construction from the display density.
     */
    private void initBounceListView() {
        //防止倒拉过度
        mMaxYOverscrollDistance = (int) (mContext.getResources().getDisplayMetrics().density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Whatever vertical limit the framework passes in is replaced by the fixed pixel limit.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }
}
