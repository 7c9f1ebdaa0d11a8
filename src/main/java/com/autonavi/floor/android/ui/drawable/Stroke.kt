/*
 * Holds the stroke width in pixels and its color, used by DrawableInitializer.
 */
package com.autonavi.floor.android.ui.drawable

import android.support.annotation.ColorInt
import android.support.annotation.Px

data class Stroke(
    @Px var width: Int = 0,
    @ColorInt var color: Int = 0
)
