/*
 * Edits one station of a bus line task: its name, remarks and two photo grids (types 110 and 111),
 * which are loaded from PhotoDB and shown with a hint naming the next station. The current station
 * and the line come from the hosting BusLineActivity. currentPhotoType records which grid was
 * tapped, and the camera, preview and retake results that come back later are applied to that
 * grid. save validates the input and copies the fields and photos onto the station. It then writes
 * them through StationDBManager and PhotoDB, and either opens the next station via startFragment
 * or closes with removeAllFragment.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.autonavi.camera.CommonPhoto
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.autonavi.paipai.common.utils.NoteUtils
import com.sh.collection.PaiPaiApplication
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R

import java.io.File

class BusLineCrossFragment : BaseTakePhotoFragment() {

    /**
     * Read only inside onCreateView and save, so it must be set through setPageType before the
     * view is created. A value of 1 shows the extra message and switches save to the path that
     * walks this fragment's station list.
     */
    private var pageType: Int = 0
    /**
     * The line's stations, replaced by busLineTaskVO.stations in onCreateView. isEnd and the
     * pageType 1 save path look up the current station's position here, and that save path may
     * append a newly created station to it.
     */
    private var list: MutableList<BusLineTaskVO.BusLineTaskStationBO> = mutableListOf()

    private lateinit var edit_name: EditText
    private lateinit var adapter_jzz: BuslineItemPhotoAdapter
    private lateinit var adapter_dzz: BuslineItemPhotoAdapter

    //记录当前拍照的类型
    private var currentPhotoType: Int = 0

    /**
     * When getStation returns null, both grids stay empty, no photo click listeners are set and
     * the hint is left in its layout default.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_busline_cross, container, false)
        edit_name = view.findViewById(R.id.edit_name)
        val rv_jzz = view.findViewById<RecyclerView>(R.id.rv_jzz)!!
        val rv_dzz = view.findViewById<RecyclerView>(R.id.rv_dzz)!!
        val tv_hint = view.findViewById<TextView>(R.id.tv_hint)!!
        //提交当前站
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            save(true)
        }
        //选择返回任务列表
        view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            save(false)
        }

        rv_jzz.layoutManager = GridLayoutManager(activity, 4)
        adapter_jzz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        rv_jzz.adapter = adapter_jzz

        rv_dzz.layoutManager = GridLayoutManager(activity, 4)
        adapter_dzz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        rv_dzz.adapter = adapter_dzz

        val cStation = getStation()
        if (cStation != null) {
            getBusLine()?.let {
                list = it.stations
            }
            // Photo taps are wired only for a station whose collectStatus is 1. For any other
            // status, tapping a grid item does nothing, so its photos can be neither viewed nor
            // changed here.
            if (cStation.collectStatus == 1) {
                adapter_jzz.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position ->
                    itemClick(position, 110)
                })
                adapter_dzz.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position ->
                    itemClick(position, 111)
                })
            }
            // A station whose collectStatus is 2 loses the submit button, but the back button
            // still calls save(false).
            if (cStation.collectStatus == 2) {
                view.findViewById<TextView>(R.id.tv_sure).visibility = View.GONE
            }
            edit_name.setText(cStation.stationName)
            adapter_jzz.setList(PhotoDB.getInstance().getPicsByStopIdAndType(cStation.taskStationId, 110))
            adapter_dzz.setList(PhotoDB.getInstance().getPicsByStopIdAndType(cStation.taskStationId, 111))

            val tv_remarks = view.findViewById<EditText>(R.id.edit_remarks)
            tv_remarks?.setText(cStation.station_remark)

            // The hint starts hidden and is shown only when queryNextStation finds a station with
            // a non-empty name.
            tv_hint.visibility = View.GONE
            val station = StationDBManager.queryNextStation(cStation.taskStationId, cStation.taskMyId)
            if (station != null) {
                val stationName_last = station.stationName
                if (stationName_last != null && stationName_last != "") {
                    tv_hint.text = "下一站：$stationName_last"
                    tv_hint.visibility = View.VISIBLE
                }
            }

            if (pageType == 1) {
                val tv_mess = view.findViewById<TextView>(R.id.tv_mess)!!
                tv_mess.visibility = View.VISIBLE
                // The wording depends on whether the station is the last entry of list, as judged
                // by isEnd.
                if (isEnd(cStation)) {
                    tv_mess.text = "请继续拍摄到线路实际末站"
                } else {
                    tv_mess.text = "任务终点站（含）至延后下车站之间的途径站和里程不计入奖励"
                }
            }
        }
        return view
    }

    fun setPageType(type: Int) {
        this.pageType = type
    }

    private fun getStation(): BusLineTaskVO.BusLineTaskStationBO? {
        return (activity as BusLineActivity).currentStation
    }

    private fun getBusLine(): BusLineTaskVO? {
        return (activity as BusLineActivity).busLineTaskVO
    }

    /**
     * Matches by taskStationId and returns true only when the match is the final element. For
     * example, with five stations and a match at index 4 it returns true, and at index 2 it
     * returns false. A station that is absent, or an empty list, gives false.
     */
    private fun isEnd(station: BusLineTaskVO.BusLineTaskStationBO): Boolean {
        for ((index, stationBO) in list.withIndex()) {
            if (station.taskStationId == stationBO.taskStationId) {
                return index == list.size - 1
            }
        }
        return false
    }

    /**
     * currentPhotoType is set first so that the adapter getter, and every later camera or preview
     * result, targets the grid that was tapped.
     */
    private fun itemClick(position: Int, type: Int) {
        currentPhotoType = type
        // A position inside the list means an existing photo was tapped, so it opens the preview
        // at that index. A position at or past the size is the extra add slot, which starts the
        // camera.
        if (position < adapter.list.size) {
            val bundle = HashMap<String, Any>()
            bundle["index"] = position
            val images = adapter.list
            bundle["images"] = images
            bundle["needLocation"] = true
            lookImage(bundle)
        } else {
            // The camera receives the current file paths of both grids as CommonPhoto lists. The
            // -2 result in onActivityResult sends them back as list1 and list2.
            val cList1 = ArrayList<CommonPhoto>()
            for (photo in adapter_jzz.list) {
                val commonPhoto = CommonPhoto()
                commonPhoto.path = photo.fileName
                cList1.add(commonPhoto)
            }
            val cList2 = ArrayList<CommonPhoto>()
            for (photo in adapter_dzz.list) {
                val commonPhoto = CommonPhoto()
                commonPhoto.path = photo.fileName
                cList2.add(commonPhoto)
            }
            val imagePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
            startTakePhoto(imagePath, currentPhotoType, cList1, cList2)
        }
    }

    /**
     * Maps the photo type to its grid. Any other value, including the initial 0, falls back to
     * adapter_jzz.
     */
    private val adapter: BuslineItemPhotoAdapter
        get() {
            when (currentPhotoType) {
                110 -> return adapter_jzz
                111 -> return adapter_dzz
                else -> return adapter_jzz
            }
        }

    override fun onTakePhotoResult(photo: Photo) {
        photo.photoType = currentPhotoType
        // If retakenPhoto finds the photo being replaced, it is removed before the new one is
        // appended, so a retake swaps the photo instead of duplicating it.
        retakenPhoto(adapter.list, photo)?.let { adapter.list.remove(it) }
        adapter.list.add(photo)
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1112 carries the image list back from the preview. It replaces the current grid
        // wholesale, after every photo is tagged with currentPhotoType.
        if (resultCode == 1112) {
            val list = data!!.getSerializableExtra("images") as ArrayList<Photo>
            for (photo in list) {
                photo.photoType = currentPhotoType
            }
            adapter.let {
                it.list.clear()
                it.list.addAll(list)
                it.notifyDataSetChanged()
            }
        } else if (resultCode == -2) {
            retakeUuid = null
            val list1 = data!!.getSerializableExtra("list1") as ArrayList<CommonPhoto>
            val list2 = data.getSerializableExtra("list2") as ArrayList<CommonPhoto>
            adapter_jzz.list.clear()
            adapter_dzz.list.clear()
            for (photo in list1) {
                adapter_jzz.list.add(createPhoto(photo, 110))
                NoteUtils.writeToFile(
                    Environment.getExternalStorageDirectory()
                        .absolutePath + File.separator + "CollectionData/log", "photo", "cross list1  " + photo.path+"--"+File(photo.path).exists()
                )
            }
            adapter_jzz.notifyDataSetChanged()

            for (photo in list2) {
                adapter_dzz.list.add(createPhoto(photo, 111))

                NoteUtils.writeToFile(
                    Environment.getExternalStorageDirectory()
                        .absolutePath + File.separator + "CollectionData/log", "photo", "cross list2  " + photo.path+"--"+File(photo.path).exists()
                )
            }
            adapter_dzz.notifyDataSetChanged()
        } else {
            // Any other result code is left to BaseTakePhotoFragment.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The uuid argument is not used. The camera starts for currentPhotoType without the existing
     * grid lists.
     */
    override fun reTakePhoto(uuid: String) {
        val imagePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
        startTakePhoto(imagePath, currentPhotoType)
    }

    override fun onCancelTakePhoto() {
        retakeUuid = null
    }

    /**
     * 保存站点数据
     */
    private fun save(isCommit: Boolean) {
        if (isCommit) {//非采集中站点不能提交
            val station = getStation()
            if (station == null || station.collectStatus != 1) {
                CommonToast.showShortToast("当前站点为非采集中站点")
                return
            }
        }

        if (isCommit) {
            if (edit_name.text.toString() == "") {
                CommonToast.showShortToast("站点名称不能为空")
                return
            }
        }

        //准备数据
        val s1 = edit_name.text.toString()
        if (EmojiFilter.containsEmoji(s1)) {
            CommonToast.showShortToast("存在表情符，请修改")
            return
        }
        val s2 = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
        if (EmojiFilter.containsEmoji(s2)) {
            CommonToast.showShortToast("存在表情符，请修改")
            return
        }

        val cStation = getStation()
        if (cStation != null) {
            val list = ArrayList<Photo>()
            // Photos are gathered only for a collecting station. For any other station list stays
            // empty and the stored photos are not rewritten below.
            if (cStation.collectStatus == 1) {
                if (isCommit) {
                    if (adapter_jzz.list.size == 0) {
                        CommonToast.showShortToast("进站照不能为空")
                        return
                    }
                    if (adapter_dzz.list.size == 0) {
                        CommonToast.showShortToast("到站照不能为空")
                        return
                    }
                }
                list.addAll(adapter_jzz.list)
                list.addAll(adapter_dzz.list)

                val sb = StringBuilder()
                sb.append("cross save photos----\n")
                for (photo in list) {
                    // A photo whose y exceeds 15 is taken as located. Photos are scanned in list
                    // order (type 110 first, then 111), so the last qualifying photo sets
                    // collTime. For example, y values 0 and 31.2 give the second photo's time.
                    // Coordinates are copied only for a station with isAdd equal to 1.
                    if (photo.y > 15) {
                        cStation.collTime = photo.time
                        if (cStation.isAdd == 1) {
                            cStation.x = photo.x
                            cStation.y = photo.y
                        }
                    }
                    sb.append(photo.fileName+"--"+File(photo.fileName).exists())
                    sb.append("\n")
                }

                NoteUtils.writeToFile(
                    Environment.getExternalStorageDirectory()
                        .absolutePath + File.separator + "CollectionData/log", "photo", sb.toString()
                )
                if (isCommit) {
                    // collTime lives on the station, so a value left from an earlier save also
                    // satisfies this check.
                    if (cStation.collTime == 0L) {
                        CommonToast.showShortToast("至少存在一张定位成功的照片")
                        return
                    }
                }

                cStation.adcode = PaiPaiApplication.getUserInfo().adcode
                if (isCommit) {
                    // Setting status 2 here is what makes the collectStatus == 2 && isCommit
                    // condition below true. Commit is refused earlier for any station that was not
                    // already 1, so that branch is reached only for a station just committed.
                    cStation.collectStatus = 2
                }
            }
            cStation.stationName = s1
            cStation.station_remark = s2

            // In this mode the station's stored photos of a collecting or just committed station are
            // deleted and replaced by list before the next station is chosen.
            if (pageType == 1) {
                cStation.currentType = 2
                cStation.stationStatus = 5
                // && binds tighter than ||, so this reads status 1, or status 2 with commit. A
                // plain save of a status 2 station leaves its stored photos untouched.
                if (cStation.collectStatus == 1 || cStation.collectStatus == 2 && isCommit) {
                    PhotoDB.getInstance().deleteByStopIdMyId(cStation.taskStationId, cStation.taskMyId)
                    PhotoDB.getInstance().savePhotoList(list, cStation.taskStationId, cStation.taskMyId)
                }
                // For the last station, a new station of type 3 is created, appended to list and
                // inserted. On commit, that new last entry opens next.
                if (isEnd(cStation)) {//是末站
                    //新增一个站点
                    val station = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(
                        getBusLine(),
                        3
                    )
                    if (isCommit) {
                        station.collectStatus = 1
                    }
                    this.list.add(station)

                    StationDBManager.updateStation(cStation)
                    StationDBManager.insertStation(station)
                    CommonToast.showShortToast("数据保存成功")
                    if (isCommit) {
                        (activity as BusLineActivity).startFragment(this.list[this.list.size - 1])
                    } else {
                        (activity as BusLineActivity).removeAllFragment()
                    }
                } else {
                    // isEnd was false, so a found index is not the last one and index + 1 is in
                    // range. If the station is not found, nothing is written to StationDBManager
                    // and the fragment stays open.
                    var index = -1
                    for ((i, stationBO) in this.list.withIndex()) {
                        if (cStation.taskStationId == stationBO.taskStationId) {
                            index = i
                            break
                        }
                    }
                    if (index > -1) {
                        this.list[index + 1].currentType = 3
                        this.list[index + 1].stationStatus = 4
                        if (isCommit) {
                            this.list[index + 1].collectStatus = 1
                        }

                        StationDBManager.updateStation(cStation)
                        StationDBManager.updateStation(this.list[index + 1])
                        CommonToast.showShortToast("数据保存成功")
                        if (isCommit) {
                            (activity as BusLineActivity).startFragment(this.list[index + 1])
                        } else {
                            (activity as BusLineActivity).removeAllFragment()
                        }
                    }
                }
            } else {
                // Photos are rewritten only after updateStation returns true. On failure, only the
                // toast is shown and nothing is navigated.
                val boolean = StationDBManager.updateStation(cStation)
                if (boolean) {
                    CommonToast.showShortToast("数据保存成功")
                    if (cStation.collectStatus == 1 || cStation.collectStatus == 2 && isCommit) {
                        PhotoDB.getInstance().deleteByStopIdMyId(cStation.taskStationId, cStation.taskMyId)
                        PhotoDB.getInstance().savePhotoList(list, cStation.taskStationId, cStation.taskMyId)
                    }
                    if (isCommit) {
                        // On commit, the next station is taken from the database, or created with
                        // type 2 and inserted when none exists. An existing next station keeps
                        // currentType 3 and otherwise gets 2. Either way it is marked collecting,
                        // so nextStation is never null when the fragment opens.
                        var nextStation = StationDBManager.queryNextStation(cStation.taskStationId, cStation.taskMyId)
                        if (nextStation == null) {
                            nextStation = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(
                                getBusLine(),
                                2
                            )
                            nextStation.collectStatus = 1
                            StationDBManager.insertStation(nextStation)
                        } else {
                            if (nextStation.currentType != 3) {
                                nextStation.currentType = 2
                            }
                            nextStation.collectStatus = 1
                            StationDBManager.updateStation(nextStation)
                        }
                        if(nextStation!=null){
                            ((activity) as BusLineActivity).startFragment(nextStation)
                        }
                    } else {
                        (activity as BusLineActivity).removeAllFragment()
                    }

                } else {
                    CommonToast.showShortToast("数据保存失败")
                }
            }
        }
    }
}
