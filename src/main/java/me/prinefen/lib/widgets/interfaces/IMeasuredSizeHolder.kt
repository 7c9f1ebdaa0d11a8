/*
 * Holds a measured size; each single-axis setter rewrites one dimension and passes the current
 * other one through.
 */
package me.prinefen.lib.widgets.interfaces

interface IMeasuredSizeHolder {
    fun getMeasuredWidth(): Int
    fun getMeasuredHeight(): Int

    fun setMeasuredSize(width: Int, height: Int)

    fun setMeasuredWidth(width: Int) = setMeasuredSize(width, getMeasuredHeight())
    fun setMeasuredHeight(height: Int) = setMeasuredSize(getMeasuredWidth(), height)


}
