/*
 * The touch listener keeps one piece of state, downY, which is written on ACTION_DOWN and read on
 * ACTION_UP, so each gesture is measured from its own press. rawY is in screen coordinates, so the
 * travel stays right even if the view moves under the finger.
 */
package com.sylevia.generaluilib

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Watches vertical swipes on the move view and reports their direction: a swipe longer than the
 * touch slop ends as isUp(true) when it went up and isUp(false) when it went down. A shorter touch
 * counts as a click on the move view.
 */
class FollowViewTouch {

    interface DirectionUpOrDown {
        fun isUp(b: Boolean)
    }

    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    fun init(topView: ViewGroup, moveView: View, direction: DirectionUpOrDown) {
        val touchSlop = ViewConfiguration.get(topView.context).scaledTouchSlop
        moveView.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downY = event.rawY
                MotionEvent.ACTION_UP -> {
                    // Screen Y grows downward, so a negative dy means the finger ended higher. For
                    // example, a press at 800 released at 700 gives -100, which is reported as
                    // isUp(true) whenever the slop is below 100.
                    val dy = event.rawY - downY
                    if (Math.abs(dy) > touchSlop) {
                        direction.isUp(dy < 0)
                    } else {
                        v.performClick()
                    }
                }
            }
            // Returning true for every event consumes the whole gesture, so clicks come only
            // through performClick.
            true
        }
    }
}
