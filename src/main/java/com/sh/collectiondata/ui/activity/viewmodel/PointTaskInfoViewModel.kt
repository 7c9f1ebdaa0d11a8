/*
 * Prepares the list published through mPointTaskLiveData and runs the unlock-and-delete and map
 * actions for a PointTaskInfoActivity. getAllStop reads a task's stations, stop boards and photos
 * from DBManager on ExecutorsWork.pool and sorts the photos by photoType. It stores slices of them
 * in the shared cacheStationPhotoList and cacheLineList, keyed by type code plus an id, then posts
 * an ordered PointTaskBase list. unLockAndDelete asks the server to unlock the task, and its
 * success callback hands local cleanup to DeleteTaskRunnable on the same pool. openMap starts
 * route navigation in a launcher app whose package name contains "autonavi".
 */
package com.sh.collectiondata.ui.activity.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.autonavi.floor.android.ui.toast.KxToast
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.entity.ResponseError
import com.autonavi.paipai.common.enums.AlertType
import com.autonavi.paipai.common.net.RequestCallBack
import com.autonavi.paipai.common.utils.CommonReqParams
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.ExecutorsWork
import com.autonavi.paipai.common.utils.ParserCode
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.bean.response.ResponseUnLock
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.net.StationRequestManager
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList

import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray

class PointTaskInfoViewModel : ViewModel() {


    /**
     * Filled only by getAllStop through postValue, so observers receive a list built on a worker
     * thread. It holds null until the first load completes.
     */
    var mPointTaskLiveData: MutableLiveData<ArrayList<PointTaskBase>> = MutableLiveData()

    /**
     * Returns at once, because all reading, sorting and caching runs on ExecutorsWork.pool.
     */
    fun getAllStop(stopTask: StopTask) {
        // Created on the caller's thread but filled only inside the submitted task. It is handed
        // to LiveData only after every entry has been added.
        var pointTaskList: ArrayList<PointTaskBase> = ArrayList()
        ExecutorsWork.pool.submit {
            var stationList: List<Station> = DBManager.queryStation(stopTask.id)
            var stopBoardList: List<StopBoard> = DBManager.queryStopBoard(stopTask.id)
            var stopPhotoList: List<StationPhoto> = DBManager.queryStopPhotoByStopTaskId(stopTask.id)
            var frontalList: ArrayList<StationPhoto> = ArrayList()
            var leftList: ArrayList<StationPhoto> = ArrayList()
            var rightList: ArrayList<StationPhoto> = ArrayList()
            var backList: ArrayList<StationPhoto> = ArrayList()
            var frontalOldList: ArrayList<StationPhoto> = ArrayList()
            var leftOldList: ArrayList<StationPhoto> = ArrayList()
            var rightOldList: ArrayList<StationPhoto> = ArrayList()
            var backOldList: ArrayList<StationPhoto> = ArrayList()
            var close: ArrayList<StationPhoto> = ArrayList()
            var newStopBoard: ArrayList<StationPhoto> = ArrayList()
            // A photo whose photoType matches none of the listed codes, for example 25 or 28,
            // lands in no bucket and is never cached.
            for (item: StationPhoto in stopPhotoList) {
                // 正面照
                if (item.photoType == 18)
                    frontalList.add(item)
                // 左侧照
                else if (item.photoType == 19)
                    leftList.add(item)
                // 右侧照
                else if (item.photoType == 20)
                    rightList.add(item)
                // 背面照
                else if (item.photoType == 21)
                    backList.add(item)
                // 正面投放前照片
                else if (item.photoType == 22)
                    frontalOldList.add(item)
                // 背面投放前照片
                else if (item.photoType == 23)
                    backOldList.add(item)
                // 左侧投放前照片
                else if (item.photoType == 24)
                    leftOldList.add(item)
                // 右侧投放前照片
                else if (item.photoType == 29)
                    rightOldList.add(item)
                // 拆除废弃站牌照片
                else if (item.photoType == 30)
                    close.add(item)
                // 新投站牌照片
                else if (item.photoType == 27)
                    newStopBoard.add(item)
            }
            // For each station, the buckets for types 21, 22, 23, 24, 29 and 30 are each narrowed
            // to photos whose stationId equals the station's boardId. Each slice is cached under
            // the type code followed by that boardId, so for boardId 15 the back photos go under
            // "2115". A station with no matching photos still gets an empty list under every key.
            for (item: Station in stationList) {
                var backList1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in backList) {
                    if (item.boardId.equals(it.stationId)) {
                        backList1.add(it)
                    }
                }
                cacheStationPhotoList.put("21${item.boardId}", backList1)
                var frontalOldList1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in frontalOldList) {
                    if (item.boardId.equals(it.stationId)) {
                        frontalOldList1.add(it)
                    }
                }
                cacheStationPhotoList.put("22${item.boardId}", frontalOldList1)
                var backOldList1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in backOldList) {
                    if (item.boardId.equals(it.stationId)) {
                        backOldList1.add(it)
                    }
                }
                cacheStationPhotoList.put("23${item.boardId}", backOldList1)
                var leftOldList1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in leftOldList) {
                    if (item.boardId.equals(it.stationId)) {
                        leftOldList1.add(it)
                    }
                }
                cacheStationPhotoList.put("24${item.boardId}", leftOldList1)

                var rightOldList1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in rightOldList) {
                    if (item.boardId.equals(it.stationId)) {
                        rightOldList1.add(it)
                    }
                }
                cacheStationPhotoList.put("29${item.boardId}", rightOldList1)

                var close1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in close) {
                    if (item.boardId.equals(it.stationId)) {
                        close1.add(it)
                    }
                }
                cacheStationPhotoList.put("30${item.boardId}", close1)

                // Each board of this station becomes a PointTaskBase with code 25, cached under
                // "25" plus boardId. These boards come from a separate per-station query, not from
                // stopBoardList. The inner loop variable shadows the station only inside that
                // loop, so the key uses the station's boardId.
                var boardList: CopyOnWriteArrayList<PointTaskBase> = CopyOnWriteArrayList<PointTaskBase>()
                var stopBoardList1: List<StopBoard> = DBManager.queryStopBoardByStationID(item.boardId)
                for (item: StopBoard in stopBoardList1) {
                    boardList.add(PointTaskBase(25, item))
                }
                cacheLineList.put("25${item.boardId}", boardList)
            }
            // Code-27 photos are split per board. A photo goes to newStopBoard1 when the board's
            // taskLineId is -1 and the newStopBoardIds match. Otherwise it goes to close2 when its
            // stopBoardId equals taskLineId. Both keys are written for every board, so a board
            // with taskLineId -1 writes key "27-1".
            for (item: StopBoard in stopBoardList) {
                var close2: ArrayList<StationPhoto> = ArrayList()
                var newStopBoard1: ArrayList<StationPhoto> = ArrayList()
                for (it: StationPhoto in newStopBoard) {
                    if (item.taskLineId == -1 && it.newStopBoardId.equals(item.newStopBoardId)) {
                        newStopBoard1.add(it)
                    } else if (item.taskLineId == it.stopBoardId) {
                        close2.add(it)
                    }
                }
                cacheStationPhotoList.put("27${item.taskLineId}", close2)
                cacheStationPhotoList.put("27${item.newStopBoardId}", newStopBoard1)
            }


            // Front, left and right photos are cached whole under their bare type codes, not split
            // per station like the other buckets.
            cacheStationPhotoList.put("18", frontalList)
            cacheStationPhotoList.put("19", leftList)
            cacheStationPhotoList.put("20", rightList)
            //头部固定布局
            var taskBase2: PointTaskBase = PointTaskBase(2, stopTask)
            pointTaskList.add(taskBase2)
            //电子地图
            var taskBase3: PointTaskBase = PointTaskBase(3, stopTask)
            pointTaskList.add(taskBase3)
            var taskBase4: PointTaskBase = PointTaskBase(4, stopTask)
            pointTaskList.add(taskBase4)
            //顶部布局
            var topPointTaskBase: PointTaskBase = PointTaskBase(0, "")
            pointTaskList.add(topPointTaskBase)
            //站点布局
            for (station: Station in stationList) {
                // Gives each station the boards from the full stopBoardList whose stationId equals
                // its boardId. This modifies the Station objects that the code-5 entries wrap.
                var stopBoardList1: ArrayList<StopBoard> = ArrayList()
                for (stopBoard: StopBoard in stopBoardList) {
                    if (stopBoard.stationId == station.boardId) {
                        stopBoardList1.add(stopBoard)
                    }
                }
                station.lineList = stopBoardList1

                var taskBase5: PointTaskBase = PointTaskBase(5, station)
                var typeStr = stopTask.locationTypes
                // The same locationTypes string is parsed again for every station. If the string
                // is missing or malformed, the station gets an empty typeList.
                var typeList: ArrayList<String> = ArrayList()
                try {
                    var jsonArray: JSONArray = JSONArray(typeStr)
                    // Each element is stored through toString, so a locationTypes of [1,"a"] gives
                    // the list "1", "a". An empty array produces the range 0..-1, so nothing is
                    // read.
                    for (i in 0..jsonArray.length() - 1) {
                        typeList.add(jsonArray[i].toString())
                    }
                } catch (e: Exception) {
                    typeList.clear()
                }
                station.typeList = typeList
                pointTaskList.add(taskBase5)
            }
            // Two closing entries with codes 6 and 8 follow the station entries. With three
            // stations the posted list therefore holds 4 + 3 + 2 = 9 entries.
            var taskBase6: PointTaskBase = PointTaskBase(6, "")
            pointTaskList.add(taskBase6)
            var taskBase7: PointTaskBase = PointTaskBase(8, "")
            pointTaskList.add(taskBase7)

            // postValue is needed because this code runs on a pool thread.
            mPointTaskLiveData.postValue(pointTaskList)
        }
    }

    /**
     * Sends taskStationId and myId together with the base request params. Any success callback
     * leads to local deletion. A Normal response code deletes the task row outright, while any
     * other code shows the server message and only marks the task invalid. A failed request shows
     * a toast and deletes nothing.
     */
    fun unLockAndDelete(task: StopTask, activity: PointTaskInfoActivity) {
        var params: MutableMap<String, String> = CommonReqParams.getBaseParams()
        params["taskStationId"] = "${task.taskStationId}"
        params["myId"] = "${task.myId}"
        StationRequestManager.unLockTask(params, object : RequestCallBack<ResponseUnLock> {
            override fun successCallBack(response: ResponseUnLock) {
                var isReal: Boolean = false
                var isToComment: Boolean = false
                if (ParserCode.parserCode(response.code) == AlertType.Normal) {
                    isReal = true
                } else {
                    CommonToast.showShortToast(response.message)
                }
                // Either threshold alone is enough. A taskReleaseCount of 2 with a myReleaseCount
                // of 0 leads to the comment page, and so does a myReleaseCount of 3 with a
                // taskReleaseCount of 1. The counts are checked whatever the response code was.
                if (response.data.taskReleaseCount >= 2 || response.data.myReleaseCount >= 3) {
                    isToComment = true
                }
                deleteTask(isReal, isToComment, task, activity)
            }

            override fun failedCallBack(error: ResponseError) {
                CommonToast.showShortToast("解锁任务失败，请重新尝试")
            }
        })
    }

    /**
     * Submits the cleanup to the pool so database and file deletion stay off the calling thread.
     * The runnable itself finishes the activity.
     */
    private fun deleteTask(isRealDelete: Boolean, isToComment: Boolean, stopTask: StopTask, activity: PointTaskInfoActivity) {
        ExecutorsWork.pool.submit(DeleteTaskRunnable(isRealDelete, stopTask, activity, isToComment))
    }

    // 打开地图
    fun openMap(longitude: String?, latitude: String?, stationName: String) {
        // Returns silently when either coordinate is null. Otherwise the route starts at the
        // user's currentY and currentX as latitude and longitude and ends at the given point,
        // labelled with stationName. FLAG_ACTIVITY_NEW_TASK is required because the activity is
        // started from the application context.
        if (longitude == null || latitude == null) return
        var flag = 0
        try {
            val localIntent = Intent("android.intent.action.MAIN", null as Uri?)
            localIntent.addCategory("android.intent.category.LAUNCHER")
            val pm = ConApplication.context.getPackageManager()
            val apps = pm.queryIntentActivities(localIntent, 0)
            var sname = ""
            if (TextUtils.isEmpty(sname))
                sname = "当前位置"
            for (info in apps) {
                var packageName: String = info.activityInfo.packageName
                if (packageName.contains("autonavi")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname"
                            + "&slat=" + ConApplication.getUserInfo().currentY
                            + "&slon=" + ConApplication.getUserInfo().currentX
                            + "&sname=" + sname
                            + "&dlat=" + latitude
                            + "&dlon=" + longitude
                            + "&dname=" + stationName
                            + "&dev=0&m=0&t=4&showType=1"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ConApplication.context.startActivity(intent)
                    // Returns at the first matching package, so any later matches are ignored and
                    // no toast is shown.
                    return
                }
            }
        } catch (e: Exception) {
            // Any exception during lookup or launch shows the toast here. Setting flag to -1 makes
            // the code below return, so the toast is not repeated.
            KxToast.showShort("未安装高德地图，无法跳转！")
            flag = -1
        }
        if (flag == -1) return
        // Reached only when no launcher package matched, and the toast then shows once.
        KxToast.showShort("未安装高德地图，无法跳转！")
    }
}
