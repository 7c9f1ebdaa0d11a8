/*
 * Lets the collector record boarding before the task start: either tick the box to board before
 * the line's first station, or pick one of the listed uncollected stations ahead of the current
 * one. The station and line are read live from the hosting BusLineActivity, so the fragment only
 * works while attached to it. On confirm, save() stamps the current station with the choice,
 * rewrites the task's whole station list through StationDBManager with new currentType and
 * stationStatus values, then asks the activity to open the entry left with currentType 1.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.adapter.BusLineBeforeAdapter
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

/**
 * 从线路首站之前上车
 */
class BusLineStartBeforeFragment: Fragment() {
    /**
     * These are re-read from the activity on every access, and the cast throws if the fragment is
     * detached or hosted by another activity.
     */
    private val station get() = (activity as BusLineActivity).currentStation
    private val busLine get() = (activity as BusLineActivity).busLineTaskVO
    private lateinit var cb: CheckBox
    /**
     * The station picked in the list; it stays null until the adapter callback fires, and save()
     * rejects a null pick unless the box is ticked.
     */
    private var currentStation: BusLineTaskVO.BusLineTaskStationBO? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_busline_before, container, false)
        cb = view.findViewById(R.id.cb)
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        tvHint.visibility = View.GONE
        val list = arrayListOf<String>()
        for(i in 1..10){
            list.add(i.toString())
        }
        rv.layoutManager = LinearLayoutManager(activity)

        // The callback receives the picked station, keeps it for save() and warns that stations
        // and mileage up to the task start are not rewarded.
        val adapter = BusLineBeforeAdapter {
            tvHint.text = "提前上车站至任务起点站（含）之间的途径站和里程不计入奖励。"
            tvHint.visibility = View.VISIBLE
            currentStation = it
        }
        rv.adapter = adapter
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            save()
        }
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()
        }
        // Ticking the box disables picking in both the adapter and the list, so the two choices
        // exclude each other; an earlier pick stays in currentStation but save() ignores it while
        // checked.
        cb.setOnCheckedChangeListener { _, b ->
            adapter.setCanCheck(!b)
            if(b){
                tvHint.text = "请从线路实际首站开始采集。"
                tvHint.visibility = View.VISIBLE
                rv.isEnabled = false
            } else {
                tvHint.text = ""
                tvHint.visibility = View.GONE
                rv.isEnabled = true
            }
        }
        // first() throws if the line has a non-null but empty station list.
        cb.text = "从线路首站【${this.busLine?.stations?.first()?.stationName}】之前上车"
        // 只列出当前站之前尚未采集的站点
        this.busLine?.let { line ->
            for (stationBO in line.stations) {
                // Listing stops at the current station, so types [0,2,0,1,0] list only the first
                // and third stations.
                if (stationBO.currentType == 1) break
                if (stationBO.currentType == 0) {
                    adapter.list.add(stationBO)
                }
            }
            adapter.notifyDataSetChanged()
        }
        view.findViewById<EditText>(R.id.edit_remarks)?.apply {
            this.setText(this@BusLineStartBeforeFragment.station?.station_remark)
        }
        return view
    }

    private fun save() {
        if (!cb.isChecked && currentStation == null) {
            CommonToast.showShortToast("请选择提前上车站点，或从线路实际首站上车")
            return
        }
        val remarks = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
        if(EmojiFilter.containsEmoji(remarks)){
            CommonToast.showShortToast("存在表情符，请修改")
            return
        }
        station?.let {
            // The stored list is reloaded so the edited station can be swapped in by
            // taskStationId; if it is not found, index stays -1 and nothing is written back.
            var index = -1
            var list = StationDBManager.queryStationList(it.taskMyId)
            if (cb.isChecked) {
                it.early_type = 1
            } else {
                it.early_type = 0
                it.early_station = currentStation?.stationName
            }
            it.stationStatus = 1
            it.currentType = 2
            // Photos stored for this station are deleted before the list is rewritten.
            PhotoDB.getInstance().deleteByStopIdMyId(it.taskStationId, it.taskMyId)
            it.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
            list.forEachIndexed { i, busLineTaskStationBO ->
                if (it.taskStationId == busLineTaskStationBO.taskStationId) {
                    index = i
                }
            }

            if (index > -1) {
                list.removeAt(index)
                list.add(index, it)
                if (it.early_type == 0) {
                    // 选中的提前上车站成为当前站，其后未采集的站点标记为跳过
                    var isPass = false
                    // Stations before the pick are untouched, the pick becomes current (type 1,
                    // status 0), uncollected ones after it become type 2 with status 2, and the
                    // walk stops at the first type-2 entry. For example, types [0,0(picked),0,2]
                    // become [0,1,2,2].
                    for (bo in list) {
                        if (bo.taskStationId == currentStation?.taskStationId && bo.currentType == 0) {
                            isPass = true
                            bo.currentType = 1
                            bo.stationStatus = 0
                        } else if (isPass && bo.currentType == 0) {
                            bo.currentType = 2
                            bo.stationStatus = 2
                        } else if (bo.currentType == 2) {
                            break
                        }
                    }
                } else if (it.early_type == 1) {
                    // A station built from the line goes to the front, then uncollected stations
                    // before the first type-2 entry are marked type 2 with status 2.
                    val bo = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(busLine, 1)
                    list.add(0, bo)
                    for (stationBO in list) {
                        if (stationBO.currentType == 0) {
                            stationBO.currentType = 2
                            stationBO.stationStatus = 2
                        } else if (stationBO.currentType == 2) {
                            break
                        }
                    }
                }
                // All rows for the task are deleted and reinserted in list order, so new positions
                // and types persist.
                StationDBManager.deleteStations(it.taskMyId)
                list.forEach {
                    StationDBManager.insertStation(it)
                }
                CommonToast.showShortToast("数据保存成功")
                // This local shadows the station property; if no entry has currentType 1, no
                // fragment is opened.
                val station = list.find { bo ->
                    bo.currentType == 1
                }
                station?.apply {
                    (activity as BusLineActivity).startFragment(this)
                }
            }
        }
    }
}
