/*
 * Lets the user mark the activity's current bus-line station with an exception tag and a remark,
 * then saves it and moves the collection on. onCreateView wires four tag buttons that write
 * `type`, fills the form from the current station, and loads `list` from the activity's bus line.
 * The confirm handler reads the activity's current station, writes the tag and remark, and updates
 * the station database. It then opens the next station, or a newly created one when the current
 * station is last.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

class BusLineEndErrorFragment : Fragment() {
    // selected exception tag, -1 while none is chosen
    private var type: Int = -1
    /**
     * Stations of the bus line in order, loaded in onCreateView; isEnd and the next-station lookup
     * both rely on this order.
     */
    private var list: MutableList<BusLineTaskVO.BusLineTaskStationBO> = mutableListOf()
    private lateinit var tv1 : TextView
    private lateinit var tv2 : TextView
    private lateinit var tv3 : TextView
    private lateinit var tv5 : TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_busline_end_error, container, false)
        tv1 = view.findViewById(R.id.tv1)
        tv2 = view.findViewById(R.id.tv2)
        tv3 = view.findViewById(R.id.tv3)
        tv5 = view.findViewById(R.id.tv5)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        // Tag buttons map to type values 0, 1, 2 and 4 (tv1, tv2, tv3, tv5); each click repaints
        // all four so only one looks selected.
        tv1.setOnClickListener {
            type = 0
            setTextViewCheck()
        }

        tv2.setOnClickListener {
            type = 1
            setTextViewCheck()
        }
        tv3.setOnClickListener {
            type = 2
            setTextViewCheck()
        }
        tv5.setOnClickListener {
            type = 4
            setTextViewCheck()
        }

        // Checks run in order (a tag is chosen, the remark has no emoji, the station's
        // collectStatus is 1), and nothing is written until all of them pass.
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (type == -1) {
                CommonToast.showShortToast("请选择异常标签")
                return@setOnClickListener
            }
            val s = view.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
            if (EmojiFilter.containsEmoji(s)) {
                CommonToast.showShortToast("存在表情符，请修改")
                return@setOnClickListener
            }
            val station = getStation()
            station?.let {
                if (it.collectStatus != 1) {
                    CommonToast.showShortToast("当前站点为非采集中站点")
                    return@setOnClickListener
                }
                it.stationStatus = 6
                it.exception_type = type
                it.collectStatus = 2
                it.station_remark = view.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
                // Only stations with isAdd 0 are saved here; for any other value the handler just
                // closes the fragments without a database write.
                if (it.isAdd == 0) {
                    // isEnd is false when the station is not last, and also when it is not in list
                    // at all; in that case index stays -1 and nothing is saved.
                    if (!isEnd(it)) {
                        it.currentType = 2//完成采集状态
                        var index: Int = -1
                        for (i in 0 until list.size) {
                            if (list[i].taskStationId == it.taskStationId) {
                                index = i //不能是最后一个

                                break
                            }
                        }
                        // Since the station is not last, index + 1 exists: with 5 stations and a
                        // match at index 2, station 3 becomes the active one and is opened.
                        if (index > -1) {
                            list[index + 1].currentType = 3//下一个面板
                            list[index + 1].stationStatus = 4
                            list[index + 1].collectStatus = 1
                            StationDBManager.updateStation(it)
                            StationDBManager.updateStation(list[index + 1])
                            CommonToast.showShortToast("数据保存成功")
                            (activity as BusLineActivity).startFragment(list[index + 1])
                        }
                    } else {
                        it.currentType = 2//完成采集
                        // Past the last station a new station is built from the bus line, appended
                        // to list, inserted into the database and opened as the active one.
                        val newStation = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(
                            getBusLine(),
                            3
                        )
                        newStation.collectStatus = 1
                        list.add(newStation)
                        StationDBManager.updateStation(it)
                        StationDBManager.insertStation(newStation)
                        CommonToast.showShortToast("数据保存成功")

                        (activity as BusLineActivity).startFragment(list[list.size - 1])
                    }
                } else {
                    (activity as BusLineActivity).removeAllFragment()
                }
            }
        }
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()
        }
        // Restores the saved tag and remark so that reopening a station shows its earlier choice.
        val station = getStation()
        station?.let {
            getBusLine()?.let {
                list = it.stations
            }
            type = it.exception_type
            setTextViewCheck()
            // The fourth tag (type 4) is offered only when the station's type is 0 or it has isAdd
            // 1.
            if (it.type == 0 || it.isAdd == 1) {
                tv5.visibility = View.VISIBLE
            }
            if (isEnd(it)) {
                tvHint.text="请继续采集到线路实际末站"
            } else {
                tvHint.text="请继续采集下一站"
            }
            val edit = view.findViewById<EditText>(R.id.edit_remarks)
            edit?.setText(it.station_remark)
        }

        return view
    }

    /**
     * Casts the host to BusLineActivity, so the cast throws if the fragment is hosted elsewhere.
     */
    private fun getStation(): BusLineTaskVO.BusLineTaskStationBO? {
        val activity = activity as BusLineActivity
        return activity.currentStation
    }

    private fun getBusLine(): BusLineTaskVO? {
        return (activity as BusLineActivity).busLineTaskVO
    }

    // true when the station is the last one in the list
    private fun isEnd(station: BusLineTaskVO.BusLineTaskStationBO): Boolean {
        // Returns false when no station in list has a matching taskStationId.
        for (it in list.withIndex()) {
            if (station.taskStationId == it.value.taskStationId)
                return it.index == list.size - 1

        }
        return false
    }

    /**
     * Resets all four backgrounds to the border drawable, then highlights the one matching type;
     * -1 or any other value leaves none highlighted.
     */
    private fun setTextViewCheck() {
        tv1.setBackground(resources.getDrawable(R.drawable.bg_border))
        tv2.setBackground(resources.getDrawable(R.drawable.bg_border))
        tv3.setBackground(resources.getDrawable(R.drawable.bg_border))
        tv5.setBackground(resources.getDrawable(R.drawable.bg_border))
        when (type) {
            0 -> tv1.setBackground(resources.getDrawable(R.color.taskline_bg2))
            1 -> tv2.setBackground(resources.getDrawable(R.color.taskline_bg2))
            2 -> tv3.setBackground(resources.getDrawable(R.color.taskline_bg2))
            4 -> tv5.setBackground(resources.getDrawable(R.color.taskline_bg2))
        }
    }
}
