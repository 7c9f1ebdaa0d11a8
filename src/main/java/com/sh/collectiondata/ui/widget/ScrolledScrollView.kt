/*
 * Scrolls vertically while stopping ancestors from stealing its touches. Once a mostly vertical
 * drag reaches the end it can no longer scroll toward, it lets the parent intercept again. On
 * press it records the coordinates and disallows interception. Each MOVE compares its offset from
 * the press point.
 */
package com.sh.collectiondata.ui.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent

class ScrolledScrollView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : NestedScrollView(context, attrs, defStyleAttr) {
    //x,y为手指按下的那个位置的坐标

    private var lastY: Int = 0;
    private var lastX: Int = 0;
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val y = ev!!.y.toInt()
        val x = ev!!.x.toInt()
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y;
                lastX = x;

                //	如果父容器不拦截子容器的任何事件，这里子容器的父容器的 onInterceptTouchEvent 方法永远不会被调用到
                //  如果父容器拦截了，这里就不会被调用
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE ->{

                val offsetY = y - lastY;
                val offsetX = x - lastX;

                // Only drags that stay within 25 pixels horizontally of the press hand control
                // back. Example: dragging down 40 while already at the top releases the parent. A
                // zero vertical offset is checked like an upward drag.
                if (Math.abs(offsetX) < 25){
                    if (offsetY > 0){//向下滑动
                        if (!canScrollVertically(-1)) {

                            //已无法继续滚动，允许父容器拦截事件
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    } else {
                        if (!canScrollVertically(1)) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }

        }
        return super.dispatchTouchEvent(ev)
    }
}
