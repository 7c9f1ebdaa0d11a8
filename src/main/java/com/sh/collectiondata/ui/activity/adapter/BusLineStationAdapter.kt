/*
 * Shows the stations of a bus line as rows in a RecyclerView and reports taps on a row's station
 * name and its before, after and delete controls through itemClick. setList swaps the backing list
 * and redraws every row. Each bind reads the station at that position and sets its status dot,
 * colors, which controls are visible and the click listeners. Rows with currentType 0 are greyed
 * out, with their extra controls hidden and the station tap switched off.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO.BusLineTaskStationBO
import com.sh.paipai.R

// The second argument of itemClick tells which control was clicked: 0 station, 1 before, 2 after, 3 delete
class BusLineStationAdapter(val itemClick: (BusLineTaskStationBO, Int) -> Unit) :
    RecyclerView.Adapter<BusLineStationAdapter.MyViewHolder>() {
    private var list: MutableList<BusLineTaskStationBO> = mutableListOf()
    /**
     * Keeps the caller's list object itself, so later changes to it show up only after another
     * notify call.
     */
    fun setList(stations: MutableList<BusLineTaskStationBO>) {
        list = stations
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_station, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class MyViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        private val view_tag = containerView.findViewById<View>(R.id.view_tag)
        private val tv_station = containerView.findViewById<TextView>(R.id.tv_station)
        private val tv_before = containerView.findViewById<TextView>(R.id.tv_before)
        private val tv_after = containerView.findViewById<TextView>(R.id.tv_after)
        private val tv_delete = containerView.findViewById<TextView>(R.id.tv_delete)
        fun bind(position: Int) {
            val bo = list[position]
            tv_station.text = bo.stationName
            // This when has no else, so a collectStatus other than 0, 1 or 2 keeps whatever
            // background the reused view had before.
            when (bo.collectStatus) {
                0 -> view_tag.background =
                    itemView.context.resources.getDrawable(R.drawable.circle_border_transparent)
                1 -> view_tag.background =
                    itemView.context.resources.getDrawable(R.drawable.circle_border_orange)
                2 -> view_tag.background =
                    itemView.context.resources.getDrawable(R.drawable.circle_border_green)
            }
            if (bo.currentType == 0) {
                tv_station.setTextColor(itemView.context.resources.getColor(R.color.text_gray))
                itemView.setBackgroundResource(R.color.gray_3)
                tv_before.visibility = View.GONE
                tv_after.visibility = View.GONE
                tv_delete.visibility = View.GONE
                // Holders are reused, so this clears a station listener left over from an earlier
                // bind of an active row.
                tv_station.setOnClickListener(null)
            } else {
                tv_station.setTextColor(itemView.context.resources.getColor(R.color.black))
                itemView.setBackgroundResource(R.color.white)
                tv_station.setOnClickListener {
                    itemClick.invoke(bo, 0)
                }
                when {
                    // Delete shows only when isAdd is 1, stationNum is neither 0 nor 999, and
                    // collectStatus is not 2; e.g. stationNum 5 with status 1 shows it, stationNum
                    // 999 hides it.
                    bo.isAdd==1-> {
                        if (bo.stationNum != 0 && bo.stationNum != 999&&bo.collectStatus!=2) {
                            tv_delete.visibility = View.VISIBLE
                        } else {
                            tv_delete.visibility = View.GONE
                        }
                    }else->{
                        tv_delete.visibility = View.GONE
                    }
                }
                when {
                    // Before is hidden for currentType 1 or collectStatus 2, and after for
                    // currentType 3 or collectStatus 2; e.g. currentType 2 with status 1 shows
                    // both.
                    bo.currentType == 1||bo.collectStatus==2 -> tv_before.visibility =
                        View.GONE
                    else -> tv_before.visibility = View.VISIBLE
                }
                when {
                    bo.currentType == 3||bo.collectStatus==2 -> tv_after.visibility =
                        View.GONE
                    else -> tv_after.visibility = View.VISIBLE
                }

            }
            // These listeners are set on every bind, even in the greyed branch where the controls
            // are hidden, and they capture this bind's bo so each tap reports the station shown
            // now.
            tv_before.setOnClickListener {
                itemClick.invoke(bo, 1)
            }
            tv_after.setOnClickListener {
                itemClick.invoke(bo, 2)
            }
            tv_delete.setOnClickListener {
                itemClick.invoke(bo, 3)
            }
        }
    }
}
