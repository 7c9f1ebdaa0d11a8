/*
 * Only onInterceptTouchEvent differs from ViewPager; the constructors pass straight through and
 * paging otherwise works as usual.
 */
package com.sh.collectiondata.ui.widget.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of PhotoViews: a touch the pager can't take (a multi-touch on a photo) is left to the
 * photo instead of ending in an IllegalArgumentException.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on the exception means the pager does not take this event, so it goes on
        // to the child; later events are intercepted normally again.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
