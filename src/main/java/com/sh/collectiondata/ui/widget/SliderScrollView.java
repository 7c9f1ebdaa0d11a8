/*
 * Extends ScrollView to treat its single child as a vertical container of rows and maps touch
 * points to a row index. A down on a SlideView row asks the listener's beforeItemSlid whether that
 * row may slide; if it may, the row is fed the later touch events. An up close to the down point
 * is reported as onItemClick. Normal scrolling still runs through super.onTouchEvent.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class SliderScrollView extends ScrollView {
	
    /**
     * Row receiving forwarded touch events; chosen on ACTION_DOWN and used for every event after
     * it.
     */
    private SlideView sv = null;
    private Rect mTouchFrame;
    private OnItemClickListener itemClick;
    public final static int INVALID_POSITION = -1;
    private ViewGroup container;
    private OnScrollChangeListener scrollChangeListener;
    /**
     * Latest vertical scroll offset, added to touch y so hit tests run in the container's
     * coordinates: a touch at y 50 with the view scrolled 300 checks content y 350.
     */
    private int scroll_top;
    private int firstX;
    private int firstY;
    private int secondX;
    private int secondY;

    public SliderScrollView(Context context) {
        super(context);
    }

    public SliderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setOnItemClickListener(OnItemClickListener i) {
		itemClick = i;
	}

    public void setScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scroll_top = t;
        if(scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) event.getX();
			firstY = (int) event.getY();
			int pointPosition = pointToPosition(firstX, firstY + scroll_top);
			if(pointPosition != INVALID_POSITION) {
				View dView = container.getChildAt(pointPosition);
				if( dView instanceof SlideView ){
					if(itemClick.beforeItemSlid(pointPosition,dView)){	
					    sv = (SlideView) dView;	
					}else{
						sv = null;
					}
				}else{
					sv = null;
				}
			}
			break;
        case MotionEvent.ACTION_MOVE:
            break;
		case MotionEvent.ACTION_UP:
			secondX = (int) event.getX();
			secondY = (int) event.getY();
			// Tap test by Manhattan distance in pixels: moving 12 right and 9 down gives 21, which
			// is over 20, so no click is reported.
			if(Math.abs(secondX-firstX)+Math.abs(secondY-firstY)<=20){
				int pointPosition1 = pointToPosition(secondX, secondY + scroll_top);
				if(pointPosition1 != INVALID_POSITION) {
					View view = container.getChildAt(pointPosition1);
					itemClick.onItemClick(pointPosition1,view);
				}
			}
		}
		if(sv != null){
			// Forwarded after the click check for every action, including the up, so the sliding
			// row sees the whole gesture.
			sv.onRequireTouchEvent(event);	
		}
        return super.onTouchEvent(event);
    }

    /**
     * 判断触摸位置是否点击到Item
     */
    public int pointToPosition(int x, int y) {
        // The Rect is created once and reused for every hit test instead of allocating one per
        // touch.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }
        if (null == container) {
            // Cached on first use as the ScrollView's only child; later calls reuse it.
            container = (ViewGroup) (getChildAt(0));
        }
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = container.getChildAt(i);
            child.getHitRect(frame);
            // Children are checked in order and the first whose hit rect holds the point wins; x
            // is used as given because a ScrollView does not scroll sideways.
            if (frame.contains(x, y)) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    // 监听item的点击事件回调方法
    public static interface OnItemClickListener {
        public abstract void onItemClick(int position, View view);
        
        public abstract boolean beforeItemSlid(int position, View view);
    }

    public static interface OnScrollChangeListener {
        public abstract void onScrollChange(int l, int t, int oldl, int oldt);
    }
}
