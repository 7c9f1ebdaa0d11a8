package com.autonavi.floor.android.ui.kotlin.extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.support.annotation.ColorInt

/**
 * Creates a ripple drawable of the given [color] with this drawable as content.
 * The ripple is masked by a rounded rectangle whose corners are set by [radii].
 */
@Suppress("UNCHECKED_CAST")
fun Drawable.createRippleDrawable(
    @ColorInt color: Int = Color.parseColor("#20000000"),
    radii: FloatArray? = null
) = RippleDrawable(
    ColorStateList(arrayOf(intArrayOf()), intArrayOf(color)),
    this,
    ShapeDrawable().apply {
        // Null radii give square corners, and a null inner rect fills the whole mask.
        shape = RoundRectShape(radii, null, null)
        // Only the mask's opaque area matters, so the ripple shows across the whole rounded shape.
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
    }
)
