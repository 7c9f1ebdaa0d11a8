/*
 * Lists the stations of a bus line task as single-selectable rows. Tapping a row records its
 * position as the highlighted one, redraws the whole list and passes the station to choiceFun.
 * setCanCheck switches whether taps do anything, and turning selection off also clears the
 * highlight and greys the text.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.paipai.R

class BusLineBeforeAdapter(private val choiceFun: (BusLineTaskVO.BusLineTaskStationBO) -> Unit) : RecyclerView.Adapter<BusLineBeforeAdapter.MyViewHolder>() {

    val list: MutableList<BusLineTaskVO.BusLineTaskStationBO> = arrayListOf()
    /**
     * A value of -1 means no row is highlighted, because no bound position ever equals it.
     */
    private var currentPosition = -1
    private var canCheck = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_before, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(position)
    }

    fun setCanCheck(b: Boolean) {
        canCheck = b
        if (!b) {
            currentPosition = -1
            notifyDataSetChanged()
        }
    }

    inner class MyViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

        private val tv: TextView = containerView.findViewById(R.id.tv)

        fun bind(position: Int) {
            tv.text = list[position].stationName
            // The listener captures the position from bind time; every selection calls
            // notifyDataSetChanged, so rows are rebound and their captured positions stay current.
            tv.setOnClickListener {
                if (canCheck) {
                    currentPosition = position
                    notifyDataSetChanged()
                    choiceFun(list[position])
                }
            }
            // Text and background colours are set on every bind, in both branches, because a
            // recycled holder would otherwise keep the previous row's colours.
            if (canCheck)
                tv.setTextColor(tv.context.resources.getColor(R.color.black))
            else
                tv.setTextColor(tv.context.resources.getColor(R.color.text_gray))
            if (position == currentPosition)
                tv.setBackgroundColor(tv.context.resources.getColor(R.color.taskline_bg2))
            else
                tv.setBackgroundColor(tv.context.resources.getColor(R.color.white))
        }
    }
}
