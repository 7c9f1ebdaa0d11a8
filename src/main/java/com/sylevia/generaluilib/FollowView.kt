/*
 * Animates the height of topView in response to swipe directions reported by FollowViewTouch. An
 * up gesture, or openBottom, animates the height to 0. A down gesture animates it to
 * bottomView.bottom minus maxHeight. Each animation runs for 100 ms and starts from bottomView's
 * current top. The listener is told the direction at once and gets onAnimationEnd when the
 * animation finishes. initFollowView must run before openBottom, because openBottom dereferences
 * bottomView.
 */
package com.sylevia.generaluilib

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

class FollowView : GeneralView {

    /**
     * True after an up gesture or openBottom, false after a down gesture. It is set before the
     * animation starts.
     */
    var isShow = true
    var topView: ViewGroup? = null
    var bottomView: View? = null
    var moveView: View? = null
    /**
     * Used only for the down-gesture target height. For example, a bottom of 800 and a maxHeight
     * of 200 give 600.
     */
    var maxHeight = 0
    var followViewListenner: FollowViewListenner? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {}

    constructor(context: Context, attributeSet: AttributeSet?, defStytleArrr: Int) : super(context, attributeSet, defStytleArrr) {}

    interface FollowViewListenner {
        fun isUp(isUp: Boolean)
        fun onAnimationEnd()
    }

    override fun onSetDefalutAttribute() {

    }

    override fun onReadAttribute(attributeSet: AttributeSet?) {

    }

    override fun onInitSelf() {

    }

    override fun onFindSubViews() {

    }

    override fun onInitSubViews() {

    }

    /**
     * Null means GeneralView inflates no layout for this view.
     */
    override fun layoutId(): Int? {
        return null
    }

    fun initFollowView(topView: ViewGroup, bottomView: View, moveView: View) {
        this.topView = topView
        this.bottomView = bottomView
        this.moveView = moveView
        // The touch helper gets topView and moveView. bottomView is only read later, for the
        // animation bounds.
        FollowViewTouch().init(
            topView,
            moveView,
            object : FollowViewTouch.DirectionUpOrDown {
                override fun isUp(b: Boolean) {
                    if (b) {
                        isShow = true
                        Log.d("FollowView", "up")
                        // An up gesture passes show=false, so the height animates to 0 and the
                        // second argument is ignored.
                        performAnim2(!b, bottomView.bottom - maxHeight)
                        if (followViewListenner != null) {
                            followViewListenner!!.isUp(b)
                        }
                    } else {
                        isShow = false
                        Log.d("FollowView", "down")
                        // A down gesture passes show=true, so the height animates to
                        // bottomView.bottom - maxHeight.
                        performAnim2(!b, bottomView.bottom - maxHeight)
                        if (followViewListenner != null) {
                            followViewListenner!!.isUp(b)
                        }
                    }
                }
            })
    }

    /**
     * Has the same effect as an up gesture, without a touch. It throws if initFollowView has not
     * set bottomView.
     */
    fun openBottom() {
        isShow = true
        performAnim2(false, bottomView!!.bottom - maxHeight)
        if (followViewListenner != null) {
            followViewListenner!!.isUp(true)
        }
    }

    /**
     * The start value is bottomView's top, not topView's current height. For example, top 0 and
     * newHeight 600 grow topView from 0 to 600.
     */
    private fun performAnim2(show: Boolean, newHeight: Int) {
        val animator: ValueAnimator
        if (show) {
            animator = ValueAnimator.ofInt(bottomView!!.top, newHeight)
        } else {
            animator = ValueAnimator.ofInt(bottomView!!.top, 0)
        }
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                val value = animator.animatedValue as Int
                // Each frame writes the value into topView's layout params and requests a layout.
                // Nothing happens if topView or its params are null.
                topView?.layoutParams?.height = value
                topView?.requestLayout()
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Fires after every animation, whichever direction started it.
                if (followViewListenner != null) {
                    followViewListenner!!.onAnimationEnd()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.duration = 100
        animator.start()
    }
}
