/*
 * Extension functions for PointTaskInfoActivity that wire its click handlers and list observer,
 * then validate, save and optionally submit the current stop task. The save and submit buttons
 * both call checkSave. It runs on a background queue, walks mPointTaskList and checks photo groups
 * through picLocationCheck and line rows from cacheLineList. It then writes stations and the task
 * through DBManager and either finishes or asks for submit confirmation. showNoWifiDialog offers
 * the same upload when the network check fails. State shared across these calls: mPointTaskList,
 * cacheStationPhotoList, cacheLineList, task and noWifiDialog.
 */
package com.sh.collectiondata.ui.activity

import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import com.autonavi.collection.image.ImageAPI
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.autonavi.floor.android.ui.toast.KxToast
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.paipai.common.utils.PublicUtil
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.constant.Const
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.h5.H5ContainerActivity
import com.sh.collectiondata.service.UpZipService
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.task.LookTaskMapActivity
import com.sh.collectiondata.utils.StationPrefUtils
import com.sh.paipai.R

import java.io.File

/**
 * 初始化监听
 */
fun PointTaskInfoActivity.initListenner() {
    // Back goes through pressKeyBack, the same exit the no-wifi submit path uses.
    findViewById<LinearLayout>(R.id.ll_back).onClick {
        pressKeyBack()
    }
    // The list is refilled in place so the adapter bound to mPointTaskList sees the new rows; a
    // null value leaves it empty.
    mViewModel.mPointTaskLiveData.observe(this, Observer<ArrayList<PointTaskBase>> {
        mPointTaskList.clear()
        if (it != null) {
            mPointTaskList.addAll(it)
        }
        mPonitTaskAdapter.notifyDataSetChanged()
    })
    // Save and submit share every check in checkSave; only the flag differs.
    findViewById<AppCompatTextView>(R.id.tv_save).onClick {
        checkSave(false)
    }
    findViewById<AppCompatTextView>(R.id.tv_submit).onClick {
        checkSave(true)
    }

    // Nothing happens while task is null; otherwise the task is stored as current in prefs before
    // the map screen starts with the prePage extra.
    findViewById<LinearLayoutCompat>(R.id.ll_navigation).onClick {
        if (task != null) {
            val mIntent = Intent(this, LookTaskMapActivity::class.java).apply {
                putExtra("prePage", "CoordinatorFragment")
            }
            StationPrefUtils.putCurrentTask(ConApplication.context, task)
            startActivity(mIntent)
        }
    }
    findViewById<ImageButton>(R.id.ib_help).onClick {
        val mIntent = Intent(this, H5ContainerActivity::class.java)
        mIntent.putExtra("h5url", Const.H5_URL.H5_XSGL_GJPPZ_GJGF_PAGE_2)
        startActivity(mIntent)
    }
}

// ----------------------------------------- 保存  -----------------------------------------
// 是否提交
fun PointTaskInfoActivity.checkSave(isSubmit: Boolean) {
    // All checks and database writes run off the main thread, so every toast is posted through
    // ThreadDispatcher.mainThread, and each return@concurrentQueue abandons the whole save with
    // nothing written.
    ThreadDispatcher.concurrentQueue {
        // 判断
        val stationList = ArrayList<Station>()
        var mStopbaordTask: StopTask? = null
        // The task is reloaded by id; this copy receives the synced remark and is the one later
        // updated and stored.
        var mStationTask = DBManager.queryStopTaskById(task!!.id)
        // Row types decide handling: type 5 rows are collected as stations, type 7 aborts, a type
        // 4 row's remark is copied, and a type 2 row becomes the board task, with a later type 2
        // row replacing an earlier one.
        for (pointTaskBase in mPointTaskList) {
            val pointItemType = pointTaskBase.type
            // 添加质检站
            if (pointItemType == 5) {
                val station = pointTaskBase.pointGroup as Station
                stationList.add(station)
            } else if (pointItemType == 7) {
                // 有添加新的站桩，请在站桩项目下回那个查看
                ThreadDispatcher.mainThread {
                    KxToast.showLong("你好，还有未保存的新增站桩")
                }
                // One type-7 row blocks the save regardless of the other rows.
                return@concurrentQueue
            } else if (pointItemType == 4 && pointTaskBase.pointGroup != null) {
                // 同步备注
                val remarkTask = pointTaskBase.pointGroup as StopTask
                // If the reloaded task is null the safe call skips the remark copy.
                mStationTask?.remark = remarkTask.remark
            } else if (pointItemType == 2) {
                mStopbaordTask = pointTaskBase.pointGroup as StopTask
            }
        }

        // 车流照片判断
        if (!picLocationCheck(cacheStationPhotoList["18"] as ArrayList<StationPhoto>,
                        "正向车流照")) {
            // The three fixed groups under keys "18", "19" and "20" are checked in order; the
            // first failing group shows its own toast and stops the save.
            return@concurrentQueue
        }
        if (!picLocationCheck(cacheStationPhotoList["19"] as ArrayList<StationPhoto>,
                        "逆向车流照")) {
            return@concurrentQueue
        }
        if (!picLocationCheck(cacheStationPhotoList["20"] as ArrayList<StationPhoto>,
                        "周边环境照")) {
            return@concurrentQueue
        }
        // Station checks run only when the board task's collType is 0; with no type-2 row the
        // board task stays null, the comparison is false and all station checks are skipped.
        if (mStopbaordTask?.collType == 0) {
            for (station in stationList) {
                // The first database row for the boardId is checked, while the station objects
                // taken from the list are what updateStation later writes.
                var mStation = DBManager.queryStation(station.boardId)[0]
                // 只有必拍质检站要后续操作
                if (mStation.mustColl.toBoolean() && mStation.hasStation == 0) {
                    // 质检站照片的判断 判断质检站是否已经拍摄照片
                    if (!picLocationCheck(cacheStationPhotoList["21" + mStation.boardId] as ArrayList<StationPhoto>,
                                    "站桩正面照")) {
                        return@concurrentQueue
                    }
                    if (!picLocationCheck(cacheStationPhotoList["22" + mStation.boardId] as ArrayList<StationPhoto>,
                                    "站桩反面照")) {
                        return@concurrentQueue
                    }
                    // A station with an empty stationType stops the save.
                    if (TextUtils.isEmpty(mStation.stationType)) {
                        // 需要选择站桩类型
                        ThreadDispatcher.mainThread {
                            KxToast.showLong("站桩需要选择特殊类型桩")
                        }
                        return@concurrentQueue
                    }
                    // A new station needs its "25" line cache to exist; it fails only when the
                    // cache holds exactly one row and that row is type 28, so [28] fails while
                    // [28, x] passes.
                    if (!TextUtils.isEmpty(mStation.isNew) && mStation.isNew.toBoolean()) {
                        // 新增了质检站 需要有对应的 查看是否有线路
                        val mCacheStationLine = cacheLineList["25" + mStation.boardId]!!
                        if (mCacheStationLine.size == 1 && mCacheStationLine[0].type == 28) {
                            ThreadDispatcher.mainThread {
                                KxToast.showLong("请保证新增站桩有采集线路")
                            }
                            return@concurrentQueue
                        }
                    } else {
                        // 非新增
                        val mCacheStationLine = cacheLineList["25" + mStation.boardId]
                        // An existing station passes when at least one StopBoard row has isCollect
                        // 0; a missing cache leaves the flag false and blocks the save.
                        var isCheckPass = false
                        mCacheStationLine?.forEach {
                            if (it.pointGroup is StopBoard) {
                                if ((it.pointGroup as StopBoard).isCollect == 0)
                                // 0是表示采集了的 可以判断
                                    isCheckPass = true
                            }
                        }
                        if (!isCheckPass) {
                            ThreadDispatcher.mainThread {
                                KxToast.showLong("请保证站桩下有可采集线路")
                            }
                            return@concurrentQueue
                        }
                    }
                    // 判断是否所有的线路都采集了
                    var mCacheStationLine = cacheLineList["25" + mStation.boardId]
                    // Any type-26 row blocks the save. Required boards with isCollect 0 need a
                    // "27" photo group keyed by newStopBoardId when taskLineId is -1, otherwise by
                    // taskLineId; for example taskLineId 8 uses key "278".
                    mCacheStationLine?.forEach {
                        if (it.type == 26) {
                            ThreadDispatcher.mainThread {
                                KxToast.showLong("您还有没保存的线路")
                            }
                            return@concurrentQueue
                        }
                        if (it.pointGroup is StopBoard) {
                            val stopBoard = it.pointGroup as StopBoard
                            // This return only moves on to the next row; isCollect 1 boards skip
                            // the photo check.
                            if (stopBoard.isCollect == 1) return@forEach
                            if (stopBoard.mustColl.toBoolean()) {
                                if (stopBoard.isCollect == 0) {
                                    if (stopBoard.taskLineId == -1) {
                                        if (!picLocationCheck(cacheStationPhotoList["27" + stopBoard.newStopBoardId] as ArrayList<StationPhoto>,
                                                        "${stopBoard.keyName}站牌")) {
                                            return@concurrentQueue
                                        }
                                    } else {
                                        if (!picLocationCheck(cacheStationPhotoList["27" + stopBoard.taskLineId] as ArrayList<StationPhoto>,
                                                        "${stopBoard.keyName}站牌")) {
                                            return@concurrentQueue
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 记录所有照片的日志
        cacheStationPhotoList.forEach {
            // Every cached group is logged, not only the checked ones, with key, file name and
            // whether the file exists, under CollectionData/log on external storage.
            val list = it.value
            list.forEach { photo ->
                NoteUtils.writeToFile(Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log",
                        "photo",
                        "station all key ${it.key}  ${photo.fileName}--${File(photo.fileName).exists()}")
            }
        }
        // 先保存到数据库
        mStationTask!!.stopTaskVersion = 1
        // Saving sets status 1, while submitting keeps the loaded status until the confirm button
        // sets 2.
        if (!isSubmit) {
            mStationTask.taskStatus = 1
        }
        mStationTask.stopTaskVersion = 1
        // Stations are written first, then the task, and the task is then stored as current in
        // prefs.
        for (station in stationList) {
            DBManager.updateStation(station)
        }
        DBManager.updateStopTask(mStationTask)
        StationPrefUtils.putCurrentTask(applicationContext, mStationTask)
        // 删除zip文件
        val fileName =
                (mStationTask.userName + "_" + mStationTask.taskStationId + "_"
                        + mStationTask.myId)
        // The archive name is userName_taskStationId_myId.zip under the root directory; any
        // existing file is removed before an upload can start.
        val zipPath =
                (PublicUtil.getRootDirectory()).toString() + File.separator + fileName + ".zip"
        var f = File(zipPath)
        if (f.exists()) {
            f.delete()
        }
        if (isSubmit) {
            val mNetwork = PublicUtil.checkNetworkInfo(applicationContext)
            // A non-empty network string not ending in "1" shows the no-wifi dialog instead; an
            // empty or null result goes straight to confirmation.
            if (!TextUtils.isEmpty(mNetwork) && !mNetwork!!.endsWith("1")) {
                ThreadDispatcher.mainThread {
                    showNoWifiDialog()
                }
                return@concurrentQueue
            }
            // On confirm the task gets status 2 and is written, UpZipService starts with action
            // STATION_UP_LOAD, the current-task pref is cleared and the screen finishes; "返回" does
            // nothing and cancel only dismisses.
            ThreadDispatcher.postMainThread {
                CustomDialog.createCustomPointDialog(this@checkSave,
                        "提交审核确认",
                        "该站点任务均已完成，是否提交审核。",
                        View.OnClickListener { _ ->
                            KxToast.showLong("请在我的任务中查看任务提交状态")
                            mStationTask.taskStatus = 2
                            DBManager.updateStopTask(mStationTask)
                            val mServiceIntent = Intent(this@checkSave, UpZipService::class.java)
                            mServiceIntent.action = "STATION_UP_LOAD"
                            startService(mServiceIntent)
                            StationPrefUtils.putCurrentTask(applicationContext, null)
                            finish()
                        }, "确认",
                        View.OnClickListener { _ ->
                        }, "返回", true,
                        DialogInterface.OnCancelListener { di ->
                            di.dismiss()
                        }).show()
            }
        } else {
            // The plain save path shows a toast, clears the current-task pref and finishes.
            this@checkSave.showToast("保存成功")
            StationPrefUtils.putCurrentTask(applicationContext, null)
            finish()
        }
    }
}

fun PointTaskInfoActivity.showNoWifiDialog() {
    // "继续提交" reloads the saved task, sets status 2 on it, starts the upload service and leaves
    // the screen.
    noWifiDialog = CustomDialog.createCustomDialog(this@showNoWifiDialog,
            "提交会耗费流量,建议使用wifi提交",
            View.OnClickListener { _ ->
                if (!isFinishing) {
                    // The dialog is dismissed only while the activity is not finishing; the upload
                    // steps below run either way.
                    noWifiDialog!!.dismiss()
                }
                // The task is re-read from the database, so it carries what checkSave just wrote,
                // and the task field is replaced with that copy.
                val savedTask = DBManager.queryStopTaskById(task!!.id)
                savedTask!!.taskStatus = 2
                DBManager.updateStopTask(savedTask)
                task = savedTask
                // 开启服务提交
                val mServiceIntent = Intent(this@showNoWifiDialog, UpZipService::class.java)
                mServiceIntent.action = "STATION_UP_LOAD"
                startService(mServiceIntent)

                pressKeyBack()
            },
            "继续提交",
            View.OnClickListener { _ ->
                if (!isFinishing) {
                    noWifiDialog!!.cancel()
                }

            },
            "取消",
            true,
            DialogInterface.OnCancelListener {
                if (!isFinishing) {
                    noWifiDialog!!.cancel()
                }

            })
    // The dialog is shown only when it was created and the activity is not finishing.
    if (noWifiDialog != null && !this@showNoWifiDialog.isFinishing) {
        noWifiDialog!!.show()
    }
}

/**
 * 坐标判断
 */
fun PointTaskInfoActivity.picLocationCheck(picList: ArrayList<StationPhoto>, toastName: String): Boolean {
    // An empty group fails at once with a toast saying that photo has not been taken yet.
    if (picList.size == 0) {
        ThreadDispatcher.mainThread { KxToast.showLong("您还未拍摄$toastName") }
        return false
    }
    var isLocationSuccess = false
    for (item in picList) {
        // Any photo with y > 15 marks the location as found. Every photo is checked for a path
        // and encoded.
        if (item.y > 15) {
            isLocationSuccess = true
        }
        if (TextUtils.isEmpty(item.fileName)) {

            ThreadDispatcher.mainThread {
                KxToast.showLong("保存失败（照片路径为空）")
            }
            return false
        }
        // Encode reads the path with every "_small" removed and writes to fileName, so
        // "a_small.jpg" is built from "a.jpg". A negative result writes a note to a file named
        // from the task fields and fails the group.
        if (ImageAPI.getInstance().Encode(item.fileName.replace("_small".toRegex(), ""), item.fileName) < 0) {
            NoteUtils.writeToFile(PublicUtil.getRootDirectory().toString() + File.separator
                    + task!!.userName + "_" + task!!.taskStationId + "_"
                    + task!!.myId, "note", "加密失败" + item.fileName)
            ThreadDispatcher.mainThread {
                KxToast.showLong("保存失败（照片加密失败")
            }
            return false
        }
    }

    // The location result is checked only after every photo passed the path and encode checks, so
    // a group with all y values at or below 15 is still fully encoded before it fails.
    if (!isLocationSuccess) {
        ThreadDispatcher.mainThread { KxToast.showLong("$toastName" + "至少需要一张定位成功的照片") }
        return false
    }
    return true
}
