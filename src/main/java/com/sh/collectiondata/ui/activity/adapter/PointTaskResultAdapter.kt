/*
 * Builds one mixed list from `PointTaskBase` items, where each item's `type` picks the row layout
 * and holder. Creation maps type 2 to point info, 0 to the title, 3 to the full view with photos,
 * 4 to the remark and 5 to the station. Any other type falls back to a title row. Binding
 * dispatches on the holder's class and passes it the item. Title rows get the shared `hasTask`
 * flag instead of an item.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.paipai.R

class PointTaskResultAdapter(val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener) :
    RecyclerView.Adapter<PointTaskInfoAdapter.BaseViewHolder>() {

    /**
     * Callers edit this list directly, and nothing here sends change notifications, so the caller
     * must notify the adapter after each edit.
     */
    val items: MutableList<PointTaskBase> = ArrayList()
    /**
     * Only title rows read this flag, and a change shows up only when those rows are bound again.
     */
    var hasTask = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointTaskInfoAdapter.BaseViewHolder {
        // A type with no matching case still gets a title row, so an unknown type never fails to
        // create a holder.
        return when (viewType) {
            2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_point_task_info1, parent, false)
                PointInfoViewResultHolder(view)
            }
            0 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_point_title, parent, false)
                TaskTitleHolder(view)
            }
            3 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_point_task_full_view, parent, false)
                TaskAllViewHolder(view, listener)
            }
            4 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_remark, parent, false)
                PointRemarkViewHolder(view)
            }
            5 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_point_task_station, parent, false)
                TaskStationResultViewHolder(view, listener)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_point_title, parent, false)
                TaskTitleHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PointTaskInfoAdapter.BaseViewHolder, position: Int) {
        val task = items[position]
        // The holder class created for each type decides which setter runs. A holder not listed
        // here is left unbound.
        when (holder) {
            is PointInfoViewResultHolder -> {
                holder.setDate(task)
            }
            is TaskAllViewHolder -> {
                holder.setDate1(task)
            }
            is PointRemarkViewHolder -> {
                holder.setDate1(task)
            }
            is TaskTitleHolder -> {
                // Title rows ignore `task` and show only whether a task exists.
                holder.setDate1(hasTask)
            }
            is TaskStationResultViewHolder -> {
                holder.setData(task)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

}
