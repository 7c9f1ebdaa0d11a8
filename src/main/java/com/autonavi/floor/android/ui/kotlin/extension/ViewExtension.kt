/*
 * Extension functions on View and ViewGroup for click listeners, backgrounds built through
 * DrawableCreator and DrawableInitializer, margins, padding, size, visibility with alpha fades,
 * walking up the parent chain, and height-change callbacks. The functions share no state and each
 * acts only on the receiver view. The margin and size helpers read the view's current
 * layoutParams, change fields on that object and assign it back so the view picks up the new
 * values.
 */
package com.autonavi.floor.android.ui.kotlin.extension

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.autonavi.floor.android.ui.drawable.DrawableInitializer
import com.autonavi.floor.android.ui.shape.DrawableCreator
import com.autonavi.floor.android.ui.wrapper.GGCOnClickListener

/**
 *  KEEP
 * ------------------------------------
 * Passing KEEP as a margin to [updateMargins] leaves that margin unchanged.
 */
const val KEEP = Int.MIN_VALUE

fun View.setGGCOnClickListener(listener: Runnable) {
    this.setOnClickListener(GGCOnClickListener(listener))
}

/**
 *  带防抖的点击监听器。
 */
fun View.setGGCOnClickListener(listener: () -> Unit) {
    // Wraps the lambda in a Runnable so it goes through the same GGCOnClickListener wrapper as the
    // Runnable overload.
    this.setOnClickListener(GGCOnClickListener(object : Runnable {
        override fun run() {
            listener()
        }
    }))
}

/**
 *  @param listener null 表示置空。
 * ------------------------------------
 * Set / Clear click listener..
 */
fun View.onClick(needMinInterval: Boolean = true, listener: (() -> Unit)?) {
    // A null listener clears any existing click listener, whatever needMinInterval is.
    if (listener == null) {
        this.setOnClickListener(null)
        return
    }

    // True routes through GGCOnClickListener via setGGCOnClickListener; false installs a plain
    // listener with no wrapper.
    if (needMinInterval) {
        setGGCOnClickListener(listener)
    } else {
        this.setOnClickListener { listener() }
    }
}

fun View.setRoundRectBackground(color: Int, radiusDP: Float) {
    this.background = DrawableCreator().setSolidColor(color)
        .setCornerRadiusDp(radiusDP)
        .build(this.context)
}

fun View.setRoundRectBackground(color: Int, radiusDP: Float, strokeColor: Int, strokeWithDP: Float) {
    this.background = DrawableCreator().setSolidColor(color)
        .setCornerRadiusDp(radiusDP)
        .setStrokeColor(strokeColor)
        .setStrokeWidthDp(strokeWithDP)
        .build(this.context)
}

/**
 * Same as the Int overload, except the stroke color string goes to DrawableCreator's String
 * setter.
 */
fun View.setRoundRectBackground(color: Int, radiusDP: Float, strokeColor: String, strokeWithDP: Float) {
    this.background = DrawableCreator().setSolidColor(color)
        .setCornerRadiusDp(radiusDP)
        .setStrokeColor(strokeColor)
        .setStrokeWidthDp(strokeWithDP)
        .build(this.context)
}

fun View.setRoundRectBackground(radiusDP: Float, enableColor: Int, disableColor: Int) {

    val enableDrawable = DrawableCreator().setSolidColor(enableColor)
            .setCornerRadiusDp(radiusDP)
            .build(this.context)

    val disableDrawable = DrawableCreator().setSolidColor(disableColor)
            .setCornerRadiusDp(radiusDP)
            .build(this.context)

    val drawable = StateListDrawable()
    // StateListDrawable uses the first state set that matches; the negated attribute means "not
    // enabled", so the two entries cannot both match and each view state picks exactly one of the
    // two shapes.
    drawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
    drawable.addState(intArrayOf(android.R.attr.state_enabled), enableDrawable)
    this.background = drawable
}

/**
 *  [View] background setter.
 * ------------------------------------
 * [needRipple] 设置控件是否包含水波纹效果。若含，水波纹是否圆角与自己的 Drawable 圆角形状一致。
 * [rippleColor] 水波纹颜色， 默认取 ParseColor("#20000000")。
 */
fun View.background(needRipple: Boolean = true,
                    rippleColor: Int = Color.parseColor("#20000000"),
                    initializer: DrawableInitializer.() -> Unit) {

    val drawableInitializer = DrawableInitializer()
    // The caller's block configures a fresh DrawableInitializer, and that configuration alone
    // decides the drawable that create() builds.
    initializer(drawableInitializer)
    val drawable = drawableInitializer.create()

    if (!needRipple) {
        background = drawable
        return
    }

    // The corner radii come from the same initializer, so the ripple follows the configured
    // corners.
    val cornerRadii = drawableInitializer.createCornerRadii()
    background = drawable.createRippleDrawable(rippleColor, cornerRadii)
}

fun View.updateMargins(leftPx: Int, topPx: Int, rightPx: Int, bottomPx: Int) {
    // The call does nothing when the view has no layout params or its params cannot hold margins.
    if (layoutParams == null) return
    if (layoutParams !is ViewGroup.MarginLayoutParams) return

    val lp = layoutParams as ViewGroup.MarginLayoutParams
    if (topPx != KEEP) lp.topMargin = topPx
    // The left and right arguments go to marginStart and marginEnd, so in a right-to-left layout
    // leftPx appears on the right. For example, updateMargins(KEEP, 8, KEEP, KEEP) changes only
    // topMargin, to 8.
    if (leftPx != KEEP) lp.marginStart = leftPx
    if (rightPx != KEEP) lp.marginEnd = rightPx
    if (bottomPx != KEEP) lp.bottomMargin = bottomPx
    // Assigning the params back, followed by requestLayout, makes the parent measure the view
    // again with the new margins.
    layoutParams = lp
    requestLayout()
}

/**
 * 获取上边距px
 */
var View.topMargin: Int
    get() {
        // Returns 0 when the params cannot hold margins, which looks the same to the caller as a
        // real zero margin.
        return (this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    }
    set(value) {
        (this.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The setter does nothing without margin params. this@topMargin is the view, so the
            // changed params object is assigned back to it.
            topMargin = value
            this@topMargin.layoutParams = this
        }
    }

/**
 * 获取下边距px
 */
var View.bottomMargin: Int
    get() {
        return (this.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    }
    set(value) {
        (this.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = value
            this@bottomMargin.layoutParams = this
        }
    }

var View.startMargin: Int
    get() {
        // Reads the relative start margin, not leftMargin.
        return (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
    }
    set(value) {
        (this.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = value
            this@startMargin.layoutParams = this
        }
    }

var View.endMargin: Int
    get() {
        return (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
    }
    set(value) {
        (this.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginEnd = value
            this@endMargin.layoutParams = this
        }
    }


fun View.setPaddingStart(padding: Int) {
    // The other three sides are read from the current relative padding, so only the start side
    // changes.
    setPaddingRelative(padding, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingEnd(padding: Int) {
    setPaddingRelative(paddingStart, paddingTop, padding, paddingBottom)
}

fun View.setPaddingTop(padding: Int) {
    setPaddingRelative(paddingStart, padding, paddingEnd, paddingBottom)
}

fun View.setPaddingBottom(padding: Int) {
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, padding)
}

fun View.setPaddingHorizontal(padding: Int) {
    // Start and end are both set to the same value, and top and bottom are kept.
    setPaddingRelative(padding, paddingTop, padding, paddingBottom)
}

fun View.setPaddingVertical(padding: Int) {
    setPaddingRelative(paddingStart, padding, paddingEnd, padding)
}

fun View.removeFromSuper () {
    // If the parent is null or not a ViewGroup, the view is left where it is.
    val p = this.parent
    if (p is ViewGroup) {
        p.removeView(this)
    }
}

fun ViewGroup.addViewAsMatchParent(view: View) {
    // The value -1 for both sides equals ViewGroup.LayoutParams.MATCH_PARENT.
    this.addView(view, ViewGroup.LayoutParams(-1, -1))
}

fun View.contentView(): ViewGroup? {
    if (this.parent == null) {
        Log.e("View.contentView()", "当前 View 尚未加入到父布局中。[${this}]")
        return null
    }

    var sup: View = this
    // Climbs one parent at a time. It returns the first ancestor whose id is android.R.id.content,
    // or null once the chain reaches a parent that is not a ViewGroup.
    while (true) {
        val parent = sup.parent

        if (parent !is ViewGroup) return null
        if (parent.id == android.R.id.content) return parent
        sup = parent
    }

}


fun View.decorView(): ViewGroup? {
    if (this.parent == null) {
        Log.e("View.decorView()", "当前 View 尚未加入到父布局中。[${this}]")
        return null
    }

    // Climbs until the next parent is not a ViewGroup and returns the last view reached.
    var sup: View = this
    while (true) {
        val parent = sup.parent

        // The topmost view is the one whose parent is no longer a ViewGroup.
        if (parent !is ViewGroup) return sup as ViewGroup
        sup = parent
    }

}

inline fun View.updateVisibilityByBool(isVisible: Boolean) {
    // False maps to GONE, not INVISIBLE, so the view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

inline fun View.letVisible() {
    visibility = View.VISIBLE
}

inline fun View.letGone() {
    visibility = View.GONE
}

/**
 * 隐藏
 */
inline fun View.hide() {
    visibility = View.GONE
}

/**
 * 透明度渐变隐藏
 */
fun View.alphaHide(duration: Long = 50, onDone: (() -> Unit)? = null) {
    // An already gone view returns right away, and onDone is not called.
    if (visibility == View.GONE) return
    
    // The fade always starts from alpha 1, whatever the current alpha. After it ends the view
    // keeps alpha 0, so showing it again needs alphaShow or an alpha reset.
    ObjectAnimator.ofFloat(this, "alpha", 1F, 0F).apply {
        this.duration = duration
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
                onDone?.invoke()
            }
        })
        start()
    }
}

/**
 * 透明度渐变显示
 */
fun View.alphaShow(duration: Long = 50, onDone: (() -> Unit)? = null) {
    // The view is made visible before the fade so the animation from alpha 0 can be seen.
    visibility = View.VISIBLE
    ObjectAnimator.ofFloat(this, "alpha", 0F, 1F).apply {
        this.duration = duration
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.VISIBLE
                onDone?.invoke()
            }
        })
        start()
    }
}

/**
 * An INVISIBLE view reads as false, and setting false makes the view GONE.
 */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = this.updateVisibilityByBool(value)

fun View.updateHeightPX(h: Int) {
    // Expects the view to already have layout params; the same holds for the other size helpers.
    val lp = layoutParams
    lp.height = h
    layoutParams = lp
}

fun View.updateHeightDP(h: Float) {
    // The dp value is converted with dip, which truncates toward zero.
    updateHeightPX(dip(h))
}

fun View.updateWidthDP(w: Float) {
    updateWidthPX(dip(w))
}

fun View.updateWidthPX(w: Int) {
    val lp = layoutParams
    lp.width = w
    layoutParams = lp
}

fun View.makeWidthWrapContent() {
    val lp = layoutParams
    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams = lp
}

fun View.makeHeightWrapContent() {
    val lp = layoutParams
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams = lp
}

fun View.makeWidthMatchParent() {
    val lp = layoutParams
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams = lp
}

fun View.makeHeightMatchParent() {
    val lp = layoutParams
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams = lp
}

fun View.dip(dp: Int): Int {
   // Truncates the scaled value, for example density 2.75 times 3 dp gives 8.25, stored as 8 px.
   return (resources.displayMetrics.density * dp).toInt()
}

fun View.dip(dp: Float): Int {
    return (resources.displayMetrics.density * dp).toInt()
}

fun View.setScale(scale: Float) {
    // The same factor goes to both axes, so the aspect ratio is kept.
    scaleX = scale
    scaleY = scale
}

/**
 * 监听 View 的高度改变
 */
fun View.addHeightChangedListener(listener: (oldHeight: Int, newHeight: Int) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View?, left: Int, top: Int,
                                    right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // The heights come from the old and new top and bottom edges. A layout from top 0,
            // bottom 100 to top 0, bottom 150 calls listener(100, 150), while moves that keep the
            // height are ignored.
            val oldHeight = oldBottom - oldTop
            val newHeight = bottom - top
            if (oldHeight == newHeight) {
                return
            }

            listener(oldHeight, newHeight)
        }
    })
}
