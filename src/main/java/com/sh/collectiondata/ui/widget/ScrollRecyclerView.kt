/*
 * A RecyclerView for use inside a scrolling parent: it keeps the gesture until the list can scroll
 * no further. On touch down it asks the parent not to intercept. On a mostly vertical move that
 * reaches the top or bottom edge, it lets the parent intercept again.
 */
package com.sh.collectiondata.ui.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.abs

class ScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RecyclerView(context, attrs, defStyleAttr) {

    private var lastY: Int = 0
    private var lastX: Int = 0

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event throws here.
        val y = ev!!.y.toInt()
        val x = ev.x.toInt()
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                lastX = x
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = y - lastY
                val dx = abs(x - lastX)

                // Horizontal drift under 25 px counts as vertical. dy is measured from the
                // touch-down point, because lastY is set only on down. Example: down at y=100,
                // move to y=140 gives dy=40, a downward drag. If the list is already at its top,
                // the parent may take over.
                if (dx < 25) {

                    if (dy > 0) {
                        //向下滑动
                        //判断是否滚动到顶部
                        if (!canScrollVertically(-1)) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    } else {
                        //向上滑动
                        //判断是否滚动到底部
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
