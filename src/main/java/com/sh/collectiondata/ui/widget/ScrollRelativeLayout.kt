/*
 * Lets the user resize a supplied top view by dragging vertically, then snaps it to collapsed,
 * half or full height on release. dispatchTouchEvent records the press Y before children see the
 * event. onInterceptTouchEvent takes the gesture once a move strays more than 10 pixels from that
 * Y. onTouchEvent then adds each move delta to the top view's height, clamped to
 * 0..parentViewHeight - tvTitleHeight. On UP it picks a target height and performAnim animates to
 * it. setTopView must run before any touch reaches onTouchEvent, because topView is lateinit.
 */
package com.sh.collectiondata.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sh.paipai.R

/**
 * 滚动的布局
 */
class ScrollRelativeLayout @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Press Y, re-based on the first handled MOVE; used for the intercept threshold and for the
     * release direction.
     */
    private var lastY: Int = 0
    /**
     * Y of the previous handled event, so each MOVE adds only its own step to the height.
     */
    private var moveY: Int = 0
    /**
     * Cleared on UP so that the next handled MOVE re-bases lastY and moveY; set on a DOWN that no
     * child consumed.
     */
    private var isFromOwner = false
    private var parentViewHeight: Int = 0//父布局的高度
    private lateinit var topView: View//要拖动的view
    /**
     * Subtracted from the parent height so that a fully expanded top view still leaves room for
     * the tv_mess title.
     */
    private var tvTitleHeight: Int = 0

    fun setTopView(topView: View, parentViewHeight: Int) {
        this.topView = topView;
        this.parentViewHeight = parentViewHeight
        val tvTitle = findViewById(R.id.tv_mess) as TextView;
        // This is the title's measured height at the time of the call.
        tvTitleHeight = tvTitle.height;
    }

    /**
     * Runs for every event, including a DOWN a child later consumes, so lastY always starts at the
     * press point.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        var isReturn = false;
        val y = ev!!.y.toInt()
        if (ev!!.action === MotionEvent.ACTION_DOWN) {
            lastY = y;
            moveY = y;
        }
        isReturn = super.dispatchTouchEvent(ev)
        return isReturn
    }

    /**
     * Always returns true so that the layout keeps receiving the rest of the gesture once it owns
     * it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val y = event!!.y.toInt();
        when (event.action) {
//            当event是move类型的时候
            MotionEvent.ACTION_MOVE -> {
                // The first MOVE handled here after an intercept resets lastY and moveY, so the resize
                // starts from this point and not from the press point.
                if (!isFromOwner) {
                    lastY = y;
                    moveY = y;
                    isFromOwner = true;
                }
                /**
                 * 如果y>moveY手指向下滑
                 * 如果y<moveY 手指向上滑
                 */
                val containViewY = y - moveY;
                moveY = y;
                val layoutParams = topView.getLayoutParams();
                // Example: moveY 300 and y 320 give a delta of 20, so a height of 150 becomes 170;
                // dragging up gives a negative delta.
                layoutParams.height = layoutParams.height + containViewY;
                if (layoutParams.height < 0) {
                    layoutParams.height = 0;
                }
                // Upper clamp; with parentViewHeight 1000 and title 80, the height stops at 920.
                if (layoutParams.height > (parentViewHeight - tvTitleHeight)) {
                    layoutParams.height = parentViewHeight - tvTitleHeight;
                }
                topView.setLayoutParams(layoutParams);
            }
            MotionEvent.ACTION_DOWN -> {
//                滑动到TopView
                isFromOwner = true;
            }

            MotionEvent.ACTION_UP -> {
                /**
                 * 手指滑动的距离
                 */
                val distanceY = y - lastY;
                isFromOwner = false;
                val containViewHeight = topView.getLayoutParams().height;
                // Example with parentViewHeight 1000: dragging down at height 400 snaps to 500,
                // and at 600 it snaps to full. Dragging up at 400 snaps to 0, and at 600 it snaps
                // to 500.
                if (distanceY > 0) {
                    if (containViewHeight < parentViewHeight / 2) {
                        performAnim(containViewHeight, parentViewHeight / 2);
                    } else {
                        performAnim(containViewHeight, (parentViewHeight - tvTitleHeight));
                    }
                } else if (distanceY < 0) {
                    if (containViewHeight < parentViewHeight / 2) {
                        performAnim(containViewHeight, 0);
                    } else {
                        performAnim(containViewHeight, parentViewHeight / 2);
                    }
                } else {
                    // Release with no net movement: below 250 collapses, above 750 (1000 / 4 * 3)
                    // expands fully, and otherwise it goes to half.
                    if (containViewHeight < parentViewHeight / 4) {
                        performAnim(containViewHeight, 0);
                    } else if (containViewHeight > parentViewHeight / 4 * 3) {
                        performAnim(containViewHeight, (parentViewHeight - tvTitleHeight));
                    } else {
                        performAnim(containViewHeight, parentViewHeight / 2);
                    }
                }
            }

        }
        return true;
    }

    /**
     * 播放动画
     */
    private fun performAnim(start: Int, end: Int) {
        // Animates linearly over 100 ms from the current height to the target, writing each
        // frame's value into the top view's layout params.
        val anim = ValueAnimator.ofInt(start, end);
        anim.addUpdateListener {
            val params = topView.getLayoutParams() as ViewGroup.LayoutParams;
            params.height = it.animatedValue as Int;
            topView.layoutParams = params;
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
                // A collapsed view shows the tv_pull text and hides the iv_pull image; any other
                // height does the reverse.
                if (topView.getLayoutParams().height === 0) {//收起的时候
                    findViewById<ImageView>(R.id.iv_pull).visibility = INVISIBLE
                    findViewById<TextView>(R.id.tv_pull).visibility = VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_pull).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_pull).visibility = INVISIBLE
                }
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })
        anim.duration = 100
        anim.interpolator = LinearInterpolator()
        anim.start()

    }

    /**
     * y>0向下滑动 <0向上滑动
     * topview隐藏的时候h=0或者h>0
     * 滑动到full之后h=full-topview.h
     *
     * @note 判断是否进行事件的拦截
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var isIntercept = false;
        // DOWN is never intercepted, so children still receive taps; only a MOVE more than 10
        // pixels from lastY is taken over.
        if (ev!!.action === MotionEvent.ACTION_MOVE) {
            val y = ev!!.y.toInt()
            if(Math.abs(y-lastY)>10){
                isIntercept = true
            }
        }
        return  isIntercept;
    }

}
