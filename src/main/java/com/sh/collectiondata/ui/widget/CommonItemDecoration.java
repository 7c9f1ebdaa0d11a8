/*
 * Separates items with coloured gaps: getItemOffsets reserves mSize pixels to the right of and
 * below each item, and onDraw fills exactly those strips with mPaint before the items themselves
 * are drawn.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given size (px) below and right of every item and paints it in the given
 * colour.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;

    public CommonItemDecoration(int color, Context context, int size) {
        mPaint.setColor(color);
        mSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // For mSize 2 and a child at (0,0)-(100,50), this fills (0,50)-(102,52) below and
        // (100,0)-(102,50) to the right; the bottom strip reaches past the right edge so that the
        // corner square is also covered.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            c.drawRect(v.getLeft(), v.getBottom(), v.getRight() + mSize, v.getBottom() + mSize, mPaint);
            c.drawRect(v.getRight(), v.getTop(), v.getRight() + mSize, v.getBottom(), mPaint);
        }
    }
}
