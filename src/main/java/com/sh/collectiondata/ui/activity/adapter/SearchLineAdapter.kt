/*
 * Filters a task list down to the bus lines whose names contain a search string. It shows each
 * match as a plain text row, and tapping a row hands that line's `StopBoard` to `listener`.
 * `setString` rebuilds `lineList` and redraws, and binding relies on that filtering for its cast.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sh.collection.busline.utils.UIUtils
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StopBoard
import com.sh.paipai.R

class SearchLineAdapter(val listener: (StopBoard) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val lineList = mutableListOf<PointTaskBase>()

    inner class SearchLineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is a bare `TextView` built in code: full width, wrapped height, 8dp padding on
        // every side and a white background.
        val textView = TextView(parent.context)
        textView.layoutParams = ViewGroup.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        val dip2px = UIUtils.dip2px(parent.context, 8f)
        textView.setPadding(dip2px, dip2px, dip2px, dip2px)
        textView.setBackgroundColor(
            parent.context.resources.getColor(R.color.white)
        )
        return SearchLineViewHolder(textView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val lineName = (holder as SearchLineViewHolder).itemView as TextView
        // Entries added by `setString` always hold a `StopBoard`, which this cast depends on.
        val stopBoard = lineList[position].pointGroup as StopBoard
        lineName.text = stopBoard.lineName
        holder.itemView.setOnClickListener {
            listener.invoke(stopBoard)
        }
    }

    override fun getItemCount(): Int {
        return lineList.size
    }

    /**
     * Keeps items of type 25 whose `lineName` contains `string`, matching case. For example, "12"
     * keeps "12路" and "112路". An empty string keeps nothing, and a null list just clears the
     * results.
     */
    fun setString(list: ArrayList<PointTaskBase>?, string: String) {
        lineList.clear()
        list?.forEach {
            if (it.type == 25 && it.pointGroup is StopBoard) {
                val pointGroup = (it.pointGroup as StopBoard).lineName
                if (pointGroup.contains(string) && !TextUtils.isEmpty(string)) {
                    lineList.add(it)
                }
            }
        }
        notifyDataSetChanged()
    }
}
