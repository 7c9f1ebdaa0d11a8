/*
 * Adds a fixed bottom offset of space pixels to every RecyclerView row, the last row included, so
 * that rows sit apart with nothing drawn in the gap.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical spacing of the point task lists: [space] px below every row.
 */
class PointItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, space)
    }
}
