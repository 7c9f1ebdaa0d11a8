/*
 * Shows a submitted task's bus lines as read-only result rows. Assigning `list` rebinds every row.
 * Each row shows a validity badge, the line's name and its start and end stations. Each row also
 * shows a four-column grid of the line's photos and any reasons the line failed. Photo taps go to
 * the `listener` passed into each row's `NetImageAdapter`.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.Commited
import com.sh.paipai.R
import kotlinx.android.synthetic.main.item_point_line.view.*

class PointTaskLineResultAdapter(val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener) :
    RecyclerView.Adapter<PointTaskLineResultAdapter.LineResultViewHolder>() {

    // Replacing the whole list is the only update path here, and the setter redraws every row
    // rather than reporting item-level changes.
    var list: List<Commited.Lines> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()//刷新数据
        }

    inner class LineResultViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(position: Int) {
            // A fresh photo adapter and grid manager are attached on every bind, so a recycled row
            // never keeps the previous line's photos.
            val lineImageAdapter = NetImageAdapter(listener)
            view.rv_line.also {
                it.layoutManager = GridLayoutManager(view.context, 4)
                it.adapter = lineImageAdapter
            }
            val lineInfo = list[position]
            view.tv_status.visibility = View.VISIBLE
            // The badge text and colour come from `invalid`: 0 shows 无效 in red, 1 shows 部分有效 in
            // orange and 2 shows 有效 in green.
            when (lineInfo.invalid) {
                0 -> {
                    view.tv_status.text = "无效"
                    view.tv_status.setTextColor(view.resources.getColor(R.color.text_red))
                    view.tv_status.background = view.resources.getDrawable(R.drawable.bg_border_red)
                }
                1 -> {
                    view.tv_status.text = "部分有效"
                    view.tv_status.setTextColor(view.resources.getColor(R.color.text_orange))
                    view.tv_status.background = view.resources.getDrawable(R.drawable.bg_border_yellow)
                }
                2 -> {
                    view.tv_status.text = "有效"
                    view.tv_status.setTextColor(view.resources.getColor(R.color.green_75CD55))
                    view.tv_status.background = view.resources.getDrawable(R.drawable.bg_border_green)
                }
            }
            view.tv_line_name.text = lineInfo.keyName
            view.tv_start_station.text = lineInfo.frontName
            view.tv_end_station.text = lineInfo.terminalName
            // Result rows never show a next station, so this view is hidden on every bind.
            view.tv_next_station.visibility = View.GONE


            //刷新数据
            lineImageAdapter.list = lineInfo.pics

            // Each reason becomes a red ">" marker, then its text, then a line break.
            // `Html.fromHtml` renders that markup as styled text.
            if (lineInfo.invalidDesc.isNotEmpty()) {
                view.tv_reason.visibility = View.VISIBLE
                val temp = StringBuilder()
                //循环判断是那一项不合格
                lineInfo.invalidDesc?.forEach { it ->
                    temp.append("<font color='#FF0000'>></font> $it <br>")
                }
                if (temp.isNotEmpty()) {
                    view.tv_reason.text =
                        Html.fromHtml(
                            temp.toString().substring(0, temp.length - 2)
                        )
                } else view.tv_reason.visibility = View.GONE
            } else view.tv_reason.visibility = View.GONE

            // A `collType` of 2 shows the checked drawable and any other value shows the unchecked
            // one. The checkbox is disabled so the result cannot be edited.
            if (lineInfo.collType == 2) view.cb_no_line.background =
                view.resources.getDrawable(R.drawable.point_check)
            else view.cb_no_line.background = view.resources.getDrawable(R.drawable.point_uncheck)
            view.cb_no_line.isEnabled = false
            view.tv_star.visibility = View.GONE

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineResultViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_point_line, parent, false)
        return LineResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // `setData` reads `list[position]` itself, so the position must still be valid for the current
    // list.
    override fun onBindViewHolder(holder: LineResultViewHolder, position: Int) {
        holder.setData(position)
    }

}
