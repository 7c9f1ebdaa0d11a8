/*
 * A RecyclerView that takes no part in key or touch handling of its own.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ItemHorizontalRecycleView extends RecyclerView {

    public ItemHorizontalRecycleView(Context context) {
        this(context,null);
    }

    public ItemHorizontalRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ItemHorizontalRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false without dispatching, so key events reach neither this list nor its
        // children.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so children still get touch events first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes any touch that reaches it without calling super, so the list never scrolls by
        // touch.
        return true;
    }
}
