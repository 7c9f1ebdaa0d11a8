/*
 * Scroll view that, on finger lift above a resting offset of 97 dp, scrolls back to that offset
 * and calls refresh when lifted near the very top. For example, at density 2 the offset is 194:
 * lifting at scrollY 10 scrolls back and refreshes, 100 only scrolls back, and 300 does nothing.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.autonavi.paipai.common.utils.PublicUtil;

/**
 *
 * 对ScrollView判斷松开手是否重回原位
 *
 */

public class ScrollListenScrollView extends ScrollView {

    private int top_normal = PublicUtil.dip2px(getContext(),97);//回到正常位置时y坐标

    public void setListener(ScrollViewRefreshListener listener) {
        this.listener = listener;
    }

    private ScrollViewRefreshListener listener;

    public ScrollListenScrollView(Context context) {
        super(context);
    }

    public ScrollListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ScrollViewRefreshListener{
        public void refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(getScrollY()<top_normal){
                // Posting runs the scroll after super.dispatchTouchEvent has handled the same
                // release.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0,top_normal);
                    }
                });

                // This check uses raw pixels, not dp.
                if(listener!=null && getScrollY()<20){//刷新仅判断Y[起始,20]之间
                    listener.refresh();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
