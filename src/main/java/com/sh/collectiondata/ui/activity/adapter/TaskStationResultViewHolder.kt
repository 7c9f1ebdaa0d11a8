/*
 * Binds one submitted board record, taken from a PointTaskBase, into a reused list row showing its
 * validity badge, reasons, line tags and photo grids. The init block gives each photo RecyclerView
 * its layout manager once per holder, and setData is then called on every bind to fill the row
 * from the current item. The expand and collapse state lives in pointTaskBase.isArrowDown, not in
 * the holder, so the click listeners registered in setData write back to the item and a rebound
 * row shows the same state. Each photo group and the line list get a fresh adapter per bind, all
 * sharing the constructor's listener.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.Commited
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.paipai.R

/**
 * The listener is only passed to the image and line adapters created in setData; the holder itself
 * never calls it.
 */
class TaskStationResultViewHolder(rootView: View, val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener)
    : PointTaskInfoAdapter.BaseViewHolder(rootView) {

    /**
     * Layout managers are set once here because they stay with each RecyclerView for the holder's
     * lifetime, while adapters are replaced in every setData call. The six photo grids use four
     * columns and rv_xl is a linear list.
     */
    init {
        rootView.apply {
            findViewById<RecyclerView>(R.id.rv_zzzmz).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_zzfmz).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_qtzm).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_qtxx).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_dzzp).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_qrcode).layoutManager = GridLayoutManager(context, 4)
            findViewById<RecyclerView>(R.id.rv_xl).layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * pointTaskBase.pointGroup must be a Commited.Board, or the cast below throws
     * ClassCastException, and isArrowDown must be non-null, or the !! checks throw.
     */
    fun setData(pointTaskBase: PointTaskBase) {
        // The first state follows the item: true shows the down arrow and hides cl_more, and false
        // shows the up arrow and the panel.
        if (pointTaskBase.isArrowDown!!) {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
        } else {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
        }
        // Each bind replaces the previous listener, so a reused row toggles the item it currently
        // shows. A click applies the opposite of the stored state and then flips the flag. For
        // example, true gives the up arrow and a visible panel, and the flag becomes false.
        rootView.findViewById<ImageButton>(R.id.ib_more).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                if (pointTaskBase.isArrowDown!!) {
                    rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
                    rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
                    rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
                }
                pointTaskBase.isArrowDown = !pointTaskBase.isArrowDown!!
            }
        })
        // Close always collapses, whatever the current state, and stores true so the next bind and
        // the next ib_more click match what is on screen.
        rootView.findViewById<TextView>(R.id.tv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
                pointTaskBase.isArrowDown = true
            }
        })
        // These views are hidden on every bind. tv_station_num uses INVISIBLE, so it keeps its
        // space in the layout while the others collapse.
        rootView.findViewById<AppCompatTextView>(R.id.tv_star).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star1).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star2).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star4).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star5).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_10).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_star3).visibility = View.GONE
        rootView.findViewById<LinearLayoutCompat>(R.id.ll_type).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_12).visibility = View.GONE
        rootView.findViewById<AppCompatEditText>(R.id.et_remark).visibility = View.GONE
        rootView.findViewById<AppCompatTextView>(R.id.tv_station_num).visibility = View.INVISIBLE
        val mData: Commited.Board = pointTaskBase.pointGroup as Commited.Board
        rootView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
        // The badge text, color and border come from invalid: 0 gives the red "无效" badge and shows
        // tv_message, 1 the orange "部分有效" badge, and 2 the green "有效" badge. Any other value
        // matches no branch, so tv_status and tv_message keep whatever the reused view had from
        // its previous item.
        when {
            mData.invalid == 0 -> {
                rootView.findViewById<TextView>(R.id.tv_status).setText("无效")
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.text_red))
                rootView.findViewById<TextView>(R.id.tv_status).setBackground(rootView.resources.getDrawable(R.drawable.bg_border_red))
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
            }
            mData.invalid == 1 -> {
                rootView.findViewById<TextView>(R.id.tv_status).setText("部分有效")
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.text_orange))
                rootView.findViewById<TextView>(R.id.tv_status).setBackground(rootView.resources.getDrawable(R.drawable.bg_border_yellow))
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
            }
            mData.invalid == 2 -> {
                rootView.findViewById<TextView>(R.id.tv_status).setText("有效")
                rootView.findViewById<TextView>(R.id.tv_status).setTextColor(rootView.resources.getColor(R.color.green_75CD55))
                rootView.findViewById<TextView>(R.id.tv_status).setBackground(rootView.resources.getDrawable(R.drawable.bg_border_green))
                rootView.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
            }
        }


        rootView.findViewById<AppCompatTextView>(R.id.tv_station_name).setText(mData.boardName)
        // Each reason becomes a red > marker followed by the text and a <br>, all joined into one
        // HTML string for Html.fromHtml. The built string is shortened by two characters before
        // parsing. An empty invalidDesc hides tv_reason.
        if (mData.invalidDesc.isNotEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_reason).visibility = View.VISIBLE
            var result = StringBuilder()
            for (str in mData.invalidDesc) {
                result.append("<font color='" + "#FF0000" + "'>></font> " + str + " <br>")
            }
            if (result.isNotEmpty()) {
                rootView.findViewById<TextView>(R.id.tv_reason).text = Html.fromHtml(result.toString().substring(0, result.length - 2))
            } else {
                rootView.findViewById<TextView>(R.id.tv_reason).visibility = View.GONE
            }
        } else {
            rootView.findViewById<TextView>(R.id.tv_reason).visibility = View.GONE
        }

        // collType 2 shows the checked background, hides cl_more and disables ib_more so the panel
        // cannot be reopened. Because this runs after the arrow setup, it overrides the visibility
        // chosen from isArrowDown. Any other value shows the panel whatever the flag says, while
        // the arrow icon still follows the flag.
        if (mData.collType == 2) {
            rootView.findViewById<AppCompatButton>(R.id.cb_no_station).background = rootView.resources.getDrawable(R.drawable.point_check)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
            rootView.findViewById<ImageButton>(R.id.ib_more).isEnabled = false
        } else {
            rootView.findViewById<AppCompatButton>(R.id.cb_no_station).background = rootView.resources.getDrawable(R.drawable.point_uncheck)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
            rootView.findViewById<ImageButton>(R.id.ib_more).isEnabled = true
        }
        // The button only displays collType, so it is disabled to keep taps from changing it.
        rootView.findViewById<AppCompatButton>(R.id.cb_no_station).setEnabled(false)
        // The holder is reused, so old tags are cleared first; without this, lines from earlier
        // items would pile up. One item_tag view is then inflated per line, showing its keyName in
        // blue.
        rootView.findViewById<FlexboxLayout>(R.id.fbl_1).removeAllViews()

        for (line: Commited.Lines in mData.lines) {
            var tagView: View = LayoutInflater.from(rootView.context).inflate(R.layout.item_tag, null, false)
            tagView.findViewById<AppCompatTextView>(R.id.tv_bus_tag).setText(line.keyName)
            tagView.findViewById<AppCompatTextView>(R.id.tv_bus_tag).background = rootView.resources.getDrawable(R.drawable.bg_tag_blue)
            tagView.findViewById<AppCompatTextView>(R.id.tv_bus_tag).setTextColor(rootView.resources.getColor(R.color.color_1A66FF))
            rootView.findViewById<FlexboxLayout>(R.id.fbl_1).addView(tagView)
        }

        rootView.findViewById<FlexboxLayout>(R.id.fbl_1).visibility = View.GONE
        // Each bind creates new adapters, each given the shared listener, and attaches them before
        // their lists are set. The picture lists go one category per grid in this order: positive,
        // reverse, otherSide, notice, electronicBoard, qrCode. mData.lines goes to rv_xl.
        val taskZzzmzResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_zzzmz).adapter = taskZzzmzResultImageAdapter
        val taskZzfmzResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_zzfmz).adapter = taskZzfmzResultImageAdapter
        val taskQtzmResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_qtzm).adapter = taskQtzmResultImageAdapter
        val taskQtxxResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_qtxx).adapter = taskQtxxResultImageAdapter
        val taskDzzpResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_dzzp).adapter = taskDzzpResultImageAdapter
        val taskQrcodeResultImageAdapter = NetImageAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_qrcode).adapter = taskQrcodeResultImageAdapter
        val taskXlResultAdapter = PointTaskLineResultAdapter(listener)
        rootView.findViewById<RecyclerView>(R.id.rv_xl).adapter = taskXlResultAdapter
        taskZzzmzResultImageAdapter.list = mData.pics.positive
        taskZzfmzResultImageAdapter.list = mData.pics.reverse
        taskQtzmResultImageAdapter.list = mData.pics.otherSide
        taskQtxxResultImageAdapter.list = mData.pics.notice
        taskDzzpResultImageAdapter.list = mData.pics.electronicBoard
        taskQrcodeResultImageAdapter.list = mData.pics.qrCode
        taskXlResultAdapter.list = mData.lines

    }

}
