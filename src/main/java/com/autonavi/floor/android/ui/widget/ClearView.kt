/*
 * Shows and hides a clear icon, either at once or with a 300 ms scale animation of the whole view.
 * isShowing records the latest requested state, and each animation's callbacks read it, so an
 * animation that started earlier stops acting once the opposite state is requested. Visibility is
 * set on the inner clearImageView while scaling is applied to this view. For that reason show
 * resets the scale to 1, because a finished dismiss animation leaves it at 0.
 */
package com.autonavi.floor.android.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.autonavi.floor.android.R
import com.autonavi.floor.android.ui.Colors
import com.autonavi.floor.android.ui.kotlin.extension.letGone
import com.autonavi.floor.android.ui.kotlin.extension.letVisible
import com.autonavi.floor.android.ui.kotlin.extension.setRoundRectBackground

class ClearView : GGCView {
    /**
     * Null until the first show or dismiss call. Each animate method sets it before starting its
     * animator, so the !! reads in the listeners always find a value.
     */
    var isShowing:Boolean? = null;

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun layoutID(): Int {
        return R.layout.view_clear
    }

    override fun onFindSubViews() {
    }

    override fun onInitSubViews() {
        val clearImageView = findViewById<ImageView>(R.id.clearImageView);
        clearImageView.setRoundRectBackground(Colors.blackDisable, 22f, 0, 24f);
    }

    override fun onInitSelf() {
    }

    override fun onReadAttributeSet(attrs: AttributeSet) {
    }

    fun animateShow() {
        val clearImageView = findViewById<ImageView>(R.id.clearImageView);
        clearImageView.visibility = View.VISIBLE

        isShowing = true;

        val animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener {
            // If animateDismiss ran after this animation started, isShowing is false and the frame
            // is skipped, so the two animations don't fight over the scale.
            if (isShowing!!) {
                val value = it.getAnimatedValue() as Float
                scaleX = value
                scaleY = value
            }
        }
        animator.start();
    }

    fun animateDismiss() {
        isShowing = false;

        val animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.addUpdateListener {
            if (!isShowing!!) {
                val value = it.getAnimatedValue() as Float
                scaleX = value
                scaleY = value
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Skips hiding when show or animateShow ran during the 300 ms, so an icon that was
                // reopened is not hidden again.
                if (!isShowing!!) {
                    val clearImageView = findViewById<ImageView>(R.id.clearImageView);
                    clearImageView.visibility = View.GONE
                }
            }
        })
        animator.start()
    }

    fun show() {
        isShowing = true;
        scaleX = 1f
        scaleY = 1f
        val clearImageView = findViewById<ImageView>(R.id.clearImageView);
        clearImageView.letVisible();
    }

    /**
     * Hides at once without touching the scale, so a later animateShow starts again from scale 0.
     */
    fun dismiss() {
        isShowing = false;
        val clearImageView = findViewById<ImageView>(R.id.clearImageView);
        clearImageView.letGone();
    }
}
