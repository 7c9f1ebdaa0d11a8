/*
 * Marks the current bus-line station as abnormal, using one of three exception labels and an
 * optional remark, then moves collection to another station. The station and line are read from
 * the host BusLineActivity on each access. onCreateView copies the line's stations into list, and
 * the confirm handler, toNext and isStart all search that list by taskStationId. On confirm the
 * station gets status 6 and is saved through StationDBManager, its photos are deleted, and the
 * activity opens the next station.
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
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

class BusLineStartErrorFragment : Fragment() {
    /**
     * Chosen exception label: -1 until one is tapped, then 0, 1 or 4 for tv1, tv2 or tv5.
     */
    private var type = -1
    /**
     * Stays empty unless a current station existed when the view was created, since only
     * onCreateView fills it.
     */
    private var list = mutableListOf<BusLineTaskVO.BusLineTaskStationBO>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_busline_error, container, false)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val tv5 = view.findViewById<TextView>(R.id.tv5)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        // Each label highlights itself, resets the other two to the bordered background and stores
        // its code in type.
        tv1.setOnClickListener {
            tv1.background = resources.getDrawable(R.color.taskline_bg2)
            tv2.background = resources.getDrawable(R.drawable.bg_border)
            tv5.background = resources.getDrawable(R.drawable.bg_border)
            type = 0
        }
        tv2.setOnClickListener {
            tv1.background = resources.getDrawable(R.drawable.bg_border)
            tv2.background = resources.getDrawable(R.color.taskline_bg2)
            tv5.background = resources.getDrawable(R.drawable.bg_border)
            type = 1
        }
        tv5.setOnClickListener {
            tv1.background = resources.getDrawable(R.drawable.bg_border)
            tv2.background = resources.getDrawable(R.drawable.bg_border)
            tv5.background = resources.getDrawable(R.color.taskline_bg2)
            type = 4
        }
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (type == -1) {
                CommonToast.showShortToast("请选择异常标签")
                return@setOnClickListener
            }
            val text1 = view.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
            if (EmojiFilter.containsEmoji(text1)) {
                CommonToast.showShortToast("存在表情符，请修改")
                return@setOnClickListener
            }
            // With no current station the click ends here, after the label and remark checks have
            // passed.
            val bo = station ?: return@setOnClickListener
            bo.stationStatus = 6
            bo.exception_type = type
            bo.station_remark = view.findViewById<EditText>(R.id.edit_remarks)?.text?.toString( )
            // Photos already taken for this station are dropped once the station is saved as
            // abnormal.
            val vo = busLine ?: return@setOnClickListener
            // A first station that the user added and that is already abnormal passes on to the
            // following station.
            if (vo.stations.first().isAdd == 1 && vo.stations.first().stationStatus == 6) {
                toNext()
                return@setOnClickListener
            }
            // An original station that is not first sends collection back to the previous station.
            // isStart being false means a found index is at least 1, so index - 1 is valid. A
            // station missing from the list leaves index at -1 and nothing is saved.
            if (bo.isAdd == 0 && !isStart(bo, list)) {
                bo.currentType = 2
                var index = -1
                for (i in 0 until list.size) {
                    if (list[i].taskStationId == bo.taskStationId) {
                        index = i
                        break
                    }
                }
                if (index > -1) {
                    list[index - 1].currentType = 1
                    list[index - 1].stationStatus = 0
                    StationDBManager.updateStation(bo)
                    StationDBManager.updateStation(list[index - 1])
                    PhotoDB.getInstance().deleteByStopIdMyId(bo.taskStationId, bo.taskMyId)
                    CommonToast.showShortToast("数据保存成功")
                    (activity as BusLineActivity).startFragment(list[index - 1])
                }
                return@setOnClickListener
            }
            // An original first station that is abnormal moves to index 1, and a new station built
            // from the line goes in front. For stations A,B the list becomes new,A,B, the stored
            // stations are replaced and collection opens on the new first station.
            if (bo.isAdd == 0) {
                bo.currentType = 2
                list[0] = bo
                list.add(0, BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(busLine, 1))
                StationDBManager.deleteStations(bo.taskMyId) // 删除之前的任务数据
                for (b in list) {
                    StationDBManager.insertStation(b)
                }
                PhotoDB.getInstance().deleteByStopIdMyId(bo.taskStationId, bo.taskMyId)
                CommonToast.showShortToast("数据保存成功")
                (activity as BusLineActivity).startFragment(list[0])
                return@setOnClickListener
            }
            toNext()
        }
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()
        }
        // Only stations of type 0, or stations the user added, show the third label tv5.
        station?.let { s ->
            if (s.isAdd == 1 && s.currentType == 1) {
                tvHint.text = "请从${StationDBManager.queryNextStation(s.taskStationId, s.taskMyId)?.stationName}站开始采集"
            }
            busLine?.let { list=it.stations }
            // The hint depends on whether the station comes first in the list just loaded.
            if (isStart(s,list)){
                tvHint.text = "请从线路实际首站开始采集"
            }else {
                tvHint.text = "请从上一站开始采集"
            }
            if (s.type == 0 || s.isAdd==1)tv5.visibility=View.VISIBLE
            view.findViewById<EditText>(R.id.edit_remarks)?.setText(s.station_remark)
        }

        return view
    }

    /**
     * Marks the current station abnormal and done, and makes the following station current. The
     * last station cannot move on. With an empty list, index stays -1, which equals list.size - 1,
     * so the same "unsupported" toast appears.
     */
    private fun toNext() {
        val bo = station ?: return
        var index = -1
        for (i in 0 until list.size){
            if (list[i].taskStationId == bo.taskStationId) {
                index = i
                break
            }
        }
        if (index == list.size - 1) {
            CommonToast.showShortToast("不支持该操作")
            return
        }
        if (index > -1) {
            bo.collectStatus=2
            bo.currentType = 2
            bo.stationStatus=6
            list[index + 1].currentType = 1
            list[index + 1].stationStatus = 0
            StationDBManager.updateStation(bo)
            StationDBManager.updateStation(list[index + 1])
            PhotoDB.getInstance().deleteByStopIdMyId(bo.taskStationId, bo.taskMyId)
            CommonToast.showShortToast("数据保存成功")
            (activity as BusLineActivity).startFragment(list[index + 1])
        }
    }

    /**
     * True only when the same taskStationId is at position 0. An empty list or a missing station
     * gives false.
     */
    private fun isStart(
        bo: BusLineTaskVO.BusLineTaskStationBO,
        list: MutableList<BusLineTaskVO.BusLineTaskStationBO>
    ): Boolean {
        var index = 0
        for (b in list) {
            if (bo.taskStationId == b.taskStationId) return index == 0
            index++
        }
        return false
    }

    /**
     * Both getters cast activity, so the fragment must be hosted by BusLineActivity.
     */
    private val station get() = (activity as BusLineActivity).currentStation

    private val busLine get() = (activity as BusLineActivity).busLineTaskVO

}
