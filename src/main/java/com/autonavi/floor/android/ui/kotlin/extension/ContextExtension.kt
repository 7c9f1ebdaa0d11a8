/*
 * Context helpers that convert dp to pixels and read the display's full pixel size.
 */
package com.autonavi.floor.android.ui.kotlin.extension

import android.content.Context
import android.graphics.Point
import android.util.Size
import android.view.WindowManager

/**
 * Truncates toward zero: 3 dp at density 2.625 gives 7.
 */
fun Context.dip(dp: Int) = (dp * resources.displayMetrics.density).toInt()
fun Context.dip(dp: Float) = (dp * resources.displayMetrics.density).toInt()

fun Context.screenHeight(): Int = screenSize().height

fun Context.screenWidth(): Int = screenSize().width

fun Context.screenSize(): Size {
    val point = Point()
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.getRealSize(point)
    return Size(point.x, point.y)
}
