/*
 * Draws a line whose color can switch instantly or with a sweep. The view's own background keeps
 * the previous color while the inner lineView, painted with the new color, grows horizontally from
 * its left edge. The color field records the latest requested color, so a running sweep can tell
 * when a newer call has replaced it.
 */
package com.autonavi.floor.android.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View
import com.autonavi.floor.android.R
import com.autonavi.floor.android.ui.Colors

class BeautifulLine : GGCView {
    @ColorInt var color:Int = Colors.colorPrimary

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun layoutID(): Int {
        return R.layout.view_beautiful_line
    }

    override fun onFindSubViews() {
    }

    override fun onInitSubViews() {
        val lineView = findViewById<View>(R.id.lineView);
        // Anchoring the scale at x = 0 makes a growing scaleX extend the line rightwards instead
        // of outwards from its center.
        lineView.pivotX = 0.0f //左边
    }

    override fun onInitSelf() {
    }

    override fun onReadAttributeSet(attrs: AttributeSet) {
    }

    fun animateChangeColor(@ColorInt newColor:Int) {
        // The old color shows behind lineView for as long as lineView's scaleX is below 1.
        setBackgroundColor(color);
        color = newColor;

        val lineView = findViewById<View>(R.id.lineView);
        lineView.setBackgroundColor(newColor);

        val animation = ValueAnimator.ofFloat(0.0f, 1.0f);
        animation.setDuration(300);
        animation.addUpdateListener {
            // A later call with a different color changes color, so this older animation stops
            // setting scaleX and leaves the newer one in control.
            if (color != newColor) {
                return@addUpdateListener;
            }
            val value = it.getAnimatedValue() as Float;

            val lineView = findViewById<View>(R.id.lineView);
            lineView.scaleX = value;
        }
        animation.start();
    }

    fun changeColor(@ColorInt newColor: Int) {
        setBackgroundColor(newColor);

        val lineView = findViewById<View>(R.id.lineView);
        lineView.setBackgroundColor(newColor);

        color = newColor;
    }
}
