/*
 * Optional per-corner sizes are turned into the eight-value radii array that
 * GradientDrawable.setCornerRadii takes.
 */
package com.autonavi.floor.android.ui.drawable

import android.support.annotation.Px

/**
 * Per-corner radii in pixels; a corner left null takes the uniform radius.
 */
class Radius {
    @Px var topLeft: Int? = null
    @Px var topRight: Int? = null
    @Px var bottomRight: Int? = null
    @Px var bottomLeft: Int? = null

    /**
     * GradientDrawable order: top-left, top-right, bottom-right, bottom-left, an x/y pair each.
     */
    fun createCornerRadii(all: Float): FloatArray {
        // For example, topLeft=8 with the other corners null and all=4f gives [8,8,4,4,4,4,4,4].
        // Each corner fills two slots, x then y, so every corner stays circular.
        val corners = arrayOf(topLeft, topRight, bottomRight, bottomLeft)
        val radii = FloatArray(8)
        for (i in corners.indices) {
            val r = corners[i]?.toFloat() ?: all
            radii[i * 2] = r
            radii[i * 2 + 1] = r
        }
        return radii
    }
}
