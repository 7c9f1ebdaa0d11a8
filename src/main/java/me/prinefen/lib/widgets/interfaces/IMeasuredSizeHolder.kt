package me.prinefen.lib.widgets.interfaces

interface IMeasuredSizeHolder {
    val measuredWidth: Int
    val measuredHeight: Int

    fun setMeasuredSize(width: Int, height: Int)

    /**
     * Keeps the current measured height and changes only the width.
     */
    fun setMeasuredWidth(width: Int) = setMeasuredSize(width, measuredHeight)
    fun setMeasuredHeight(height: Int) = setMeasuredSize(measuredWidth, height)


}
