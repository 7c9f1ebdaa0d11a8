/*
 * Builds a GradientDrawable from a fill color, optional stroke and corner radii set through small
 * builder blocks. Each stroke or radius block call replaces any earlier one. create() reads the
 * current values once, so changes made later do not reach drawables that already exist.
 */
package com.autonavi.floor.android.ui.drawable

import android.graphics.drawable.GradientDrawable
import android.support.annotation.Px

import com.autonavi.floor.android.kotlin.extension.toArrayWithSize

class DrawableInitializer {

    var stroke: Stroke? = null

    fun stroke(block: Stroke.() -> Unit) {
        val stroke = Stroke()
        block.invoke(stroke)
        this.stroke = stroke
    }

    @Px
    var radius: Int = 0

    var radiusBox: Radius? = null

    fun radius(initializer: Radius.() -> Unit) {
        val radius = Radius()
        initializer.invoke(radius)
        radiusBox = radius
    }

    var color: Int = 0

    fun create(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadii = createCornerRadii()
        stroke?.let {
            drawable.setStroke(it.width, it.color)
        }
        return drawable
    }

    fun createCornerRadii(): FloatArray? {
        val radiusWithPosition = radiusBox
        // With radius 0 and no per-corner box, the result is null, which leaves corners square.
        return if (radius == 0 && radiusWithPosition == null) null else {
            val all = radius.toFloat()
            // GradientDrawable takes eight values, two for each corner, so radius 6 with no box
            // fills all eight with 6f. A box gets the uniform radius and builds the array itself.
            if (radiusWithPosition == null) all.toArrayWithSize(8)
            else radiusWithPosition.createCornerRadii(all)
        }
    }
}
