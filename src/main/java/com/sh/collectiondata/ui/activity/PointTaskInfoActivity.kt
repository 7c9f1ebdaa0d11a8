/*
 * Shows one stop-collection task as a list of sections, lets the user photograph boards and
 * stations, and keeps the local database and a shared photo cache in sync with every shot.
 * onCreate loads the task from the intent, or from preferences if there is no intent data, and
 * then reloads it from the database before any view is built. A tap in a photo grid arrives at
 * OnItemPhotoClick, which records that grid's ShowPhotoAdapter in mImageAdapter. It then either
 * opens the camera or opens the image viewer with the cached list. Results come back through
 * onTakePhotoResult for new or retaken shots, and through onActivityResult for crop output or
 * viewer edits. All of these read and write cacheStationPhotoList under a key made from the photo
 * type plus a board or station id, so mImageAdapter must already be set before any of them runs.
 */
package com.sh.collectiondata.ui.activity

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.androidquery.callback.AjaxStatus
import com.androidquery.callback.BitmapAjaxCallback
import com.soundcloud.android.crop.Crop
import com.autonavi.collection.location.MLocationManager
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.LogUtil
import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.photosdk.entity.PhotoParams
import com.autonavi.photosdk.entity.PhotoResult
import com.autonavi.photosdk.entity.PhotoSize
import com.autonavi.photosdk.entity.WaterParams
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack
import com.autonavi.photosdk.utils.FilesUtils
import com.prinefen.router.logic.ILogicHandler
import com.prinefen.router.logic.LogicResult
import com.prinefen.router.logic.LogicRouter
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.busstationcollection.common.BasePhotoActivity
import com.sh.busstationcollection.utils.BusStationPublicUtil
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.AcheTask
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.adapter.PointItemDecoration
import com.sh.collectiondata.ui.activity.adapter.PointTaskInfoAdapter
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.collectiondata.ui.activity.task.TaskListActivity
import com.sh.collectiondata.ui.activity.viewmodel.PointTaskInfoViewModel
import com.sh.collectiondata.ui.controller.StationCameraCtrl
import com.sh.collectiondata.utils.AqueryUtil
import com.sh.collectiondata.utils.StationPrefUtils
import com.sh.paipai.R

import kotlinx.android.synthetic.main.activity_point_task_info.*

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Receives photo-grid taps from the list adapter through the listener interface, and overrides the
 * base activity's camera callbacks to store, rate and crop each shot.
 */
class PointTaskInfoActivity : BasePhotoActivity(), ShowPhotoAdapter.OnItemPhotoClickAdapterListener {


    //视图模型
    lateinit var mViewModel: PointTaskInfoViewModel

    /**
     * Built over mPointTaskList. Its callback passes a string, and only "submit" calls
     * checkSave(true); any other value calls checkSave(false).
     */
    lateinit var mPonitTaskAdapter: PointTaskInfoAdapter

    /**
     * Null until parseDataFromPreActivity runs, then replaced by the database row. The rest of the
     * class uses it with !!, which relies on onCreate having returned early whenever no valid task
     * was found.
     */
    var task: StopTask? = null

    /**
     * Assigned only in OnItemPhotoClick. Every camera and viewer callback casts it to
     * ShowPhotoAdapter, so a grid must have been tapped before any such result arrives.
     */
    lateinit var mImageAdapter: RecyclerView.Adapter<*>

    var mPhotoIndex: Int = 0

    /**
     * The exit-confirmation dialog built in creatDialog. pressKeyBack shows it while the task
     * status is below 1.
     */
    private var mDialog: Dialog? = null

    var noWifiDialog: Dialog? = null // 无网提示

    /**
     * Rebuilt on each call to showRetakePhotoDialog, so it always refers to the most recent
     * prompt.
     */
    var reTakePhotoDialog: Dialog? = null

    /**
     * When this is 1, leaving by the back key opens TaskListActivity before finishing.
     */
    var activity_code: Int = 0

    var locationTypes: ArrayList<String>? = null
    /**
     * 数据列表
     */
    var mPointTaskList = ArrayList<PointTaskBase>()


    /**
     * Built lazily with default WaterParams. It is used both to start the camera and to open the
     * image viewer.
     */
    val mCameraCtrl by lazy {
        StationCameraCtrl(this, WaterParams())
    }

    /**
     * The most recently created new photo. The crop branch of onActivityResult and onRestart both
     * derive file paths from its fileName.
     */
    var photo: StationPhoto = StationPhoto()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this screen in the application-wide activity list.
        ConApplication.activityList.add(this)
        ConApplication.setWindowsStatutsBarColor(this@PointTaskInfoActivity, R.color.gray_F6F7F8)
        parseDataFromPreActivity(savedInstanceState)
        // parseDataFromPreActivity may already have called finish because no usable task exists.
        // Returning here keeps the layout and the task!! dereferences from running.
        if (isFinishing) return
        setContentView(R.layout.activity_point_task_info)
        initView()
        iniDate()
        initListenner()
    }

    private fun initView() {
        mViewModel = ViewModelProviders.of(this).get(PointTaskInfoViewModel::class.java)
        creatDialog()
        mPonitTaskAdapter = PointTaskInfoAdapter(mPointTaskList) {
            if (it == "submit"){
                checkSave(true)
            }else{
                checkSave(false)
            }
        }
        // Tells the adapter the task has a task section only when collType is 0.
        mPonitTaskAdapter.hasTask = task!!.collType == 0
        mPonitTaskAdapter.onClickAdapterListener = this
        mPonitTaskAdapter.mStopTaskId = task!!.id
        mPonitTaskAdapter.mStopTask = task!!
        rv_point.layoutManager = LinearLayoutManager(this)
        // Item spacing is 12dp, converted to pixels for the current density.
        rv_point.addItemDecoration(
            PointItemDecoration(
                com.sh.collection.busline.utils.UIUtils.dip2px(
                    ConApplication.context, 12F
                )
            )
        )
        rv_point.adapter = mPonitTaskAdapter
    }

    private fun iniDate() {
        // The photo cache is shared beyond this screen, so it is emptied before loading to keep
        // lists from an earlier task from appearing under the same keys.
        cacheStationPhotoList.clear()
        mViewModel.getAllStop(task!!)
        tv_station_name.text = task!!.stationName
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The touch is delivered first. A "click" line-change notice is then posted on every touch
        // event, so observers can react to any interaction anywhere on the screen.
        val ret = super.dispatchTouchEvent(ev)
        LineObservable.getLineObervable().postLineChange("click")
        return ret
    }


    private fun parseDataFromPreActivity(savedInstanceState: Bundle?) {
        setUMengActivityPageName("StopTaskInfoActivity")
        // activity_code precedence: the saved state value is used first, then the intent extra if
        // that value is 0. Grab data below overrides both when present.
        if (savedInstanceState != null) {
            activity_code = savedInstanceState.getInt("activity_code", 0)
        }
        if (activity_code == 0) {
            activity_code = intent.getIntExtra("activity_code", 0)
        }

        // A fresh launch carries the task in the grab data, and it is copied into preferences. A
        // later recreation without that extra reads the same task and location types back from
        // preferences.
        if (intent.getSerializableExtra("busStationData") != null) {
            val grabBusStationOrSubwayData =
                intent.getSerializableExtra("busStationData") as GrabBusStationOrSubwayData
            task = grabBusStationOrSubwayData.stopTask
            locationTypes = grabBusStationOrSubwayData.localationTyps
            activity_code = grabBusStationOrSubwayData.activityCode
            StationPrefUtils.putCurrentTask(applicationContext, task)
            StationPrefUtils.putLocationTypes(applicationContext, locationTypes)
        } else {
            task = StationPrefUtils.getCurrentTask(applicationContext)
            locationTypes = StationPrefUtils.getLocationTypesTask(applicationContext)
        }
        // With no task, or a taskStationId of -1, the cached task and location types are cleared
        // and the screen finishes. onCreate checks isFinishing right after this call.
        if (task == null || task!!.taskStationId == -1) {
            StationPrefUtils.putAcheTask(applicationContext, null)
            StationPrefUtils.putLocationTypes(applicationContext, null)
            finish()
            return
        }
        // Only the id of the intent or preference copy is used. The fields come from the database
        // row, so later edits made elsewhere are reflected.
        task = DBManager.queryStopTaskById(task!!.id)
        saveAche()
    }


    private fun saveAche() {
        //保存ache
        val acheTask = AcheTask(user.userName)
        acheTask.taskId = task!!.id
        acheTask.overTime = task!!.overTime
        acheTask.pId = task!!.pId
        acheTask.stopTaskVersion = 1
        StationPrefUtils.putAcheTask(applicationContext, acheTask)
    }


    private fun creatDialog() {
        // Confirm dismisses the dialog and asks the view model to unlock and delete the task.
        // Cancel only dismisses. Each isFinishing check avoids dismissing on a window that is
        // being torn down.
        mDialog = CustomDialog.createCustomDialog(
            this,
            "退出后任务将被释放，所拍数据不予保存，确认退出？",
            View.OnClickListener {
                if (!isFinishing) {
                    mDialog!!.dismiss()
                }
                mViewModel.unLockAndDelete(task!!, this)
            },
            "确认",
            View.OnClickListener {
                if (!isFinishing) {
                    mDialog!!.dismiss()
                }
            },
            "取消",
            false,
            null
        )
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down half of a back press triggers pressKeyBack. The event is still passed
        // to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            pressKeyBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 监听到返回键
     */
    override fun pressKeyBack() {
        // Posted to the main thread, so the decision runs after the current input event has
        // finished dispatching.
        ThreadDispatcher.postMainThread(Runnable {
            // && binds tighter than ||, so this reads as (myId > 0 and pId >= 1) or myId <= 0. For
            // example, myId 5 with pId 0 falls through to the status check below, while myId 0
            // leaves at once.
            if (task!!.myId > 0 && task!!.pId >= 1 || task!!.myId <= 0) {
                StationPrefUtils.putAcheTask(applicationContext, null)
                if (activity_code == 1) {
                    val intent = Intent(
                        this@PointTaskInfoActivity,
                        TaskListActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
                return@Runnable
            }
            // A task with status below 1 asks for confirmation, because confirming releases and
            // deletes it. Any other status clears the cached task and simply finishes.
            if (task!!.taskStatus < 1) {
                if (!isFinishing) {
                    mDialog!!.show()
                }
            } else {
                StationPrefUtils.putAcheTask(applicationContext, null)
                finish()
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        // toCrop writes a temporary "123.jpg" next to the photo before starting the crop screen.
        // Returning from that screen deletes it.
        if (photo.fileName != null) {
            val file = File(photo.fileName)
            val f = File(file.parent + "/123.jpg")
            if (f.exists()) {
                f.delete()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results with no Intent are ignored entirely, including cancelled crops and viewer exits
        // that carry no data.
        if (intent != null) {
            // 6709 is the request code that Crop.start uses, which the log message below also
            // labels REQUEST_CROP.
            if (requestCode == 6709) {
                if (resultCode == Activity.RESULT_OK) {
                    // The crop destination was the photo path with "_gd0" removed. The encrypted
                    // photo is therefore described by that stripped name in the same directory,
                    // keeping the photo's UUID. For example, "/d/P_gd0.jpg" gives fileName "P.jpg"
                    // and allPath "/d/P.jpg".
                    val _file = File(photo!!.fileName)
                    val mCreatePhotoParams = PhotoParams()
                    mCreatePhotoParams.fileName = _file!!.name.replace("_gd0", "")
                    mCreatePhotoParams.photoSize = PhotoSize.M
                    mCreatePhotoParams.allPath = _file.parent + "/" + mCreatePhotoParams.fileName
                    mCreatePhotoParams.path = _file.parent
                    mCreatePhotoParams.UUID = photo.UUID
                    // The pre-crop file is deleted before createEncryptPhoto is called with the
                    // stripped-name params.
                    if (_file.exists()) {
                        _file.delete()
                    }

                    FilesUtils.createEncryptPhoto(mCreatePhotoParams,
                        PhotoCreatedCallBack {
                            // Only status 0 with a non-empty source name persists the photo,
                            // writes a log line and refreshes both the grid and the outer list.
                            if (it.status == 0) {
                                if (!TextUtils.isEmpty(it.sourceFileName)) {

                                    DBManager.updateStopPhoto(photo)
                                    NoteUtils.writeToFile(
                                        Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log",
                                        "photo",
                                        "station REQUEST_CROP  " + photo!!.fileName + "--" + File(
                                            photo!!.fileName
                                        ).exists()
                                    )
                                    mImageAdapter.notifyDataSetChanged()
                                    mPonitTaskAdapter.notifyDataSetChanged()
                                }
                            }
                        })
                }
            } else {
                // Any other request code is treated as an image viewer result. Its "images" extra
                // replaces the cached list for the current grid.
                if (intent.getSerializableExtra("images") != null) {
                    val photoType = (mImageAdapter as ShowPhotoAdapter).photoType
                    when (photoType) {
                        // Board photos are keyed by newStopBoardId when taskLineId is -1,
                        // otherwise by taskLineId. For example, taskLineId -1 with newStopBoardId
                        // 8 gives key "278".
                        27 ->{
                            var stopBoard = (mImageAdapter as ShowPhotoAdapter).data as StopBoard
                            if (stopBoard.taskLineId == -1) {
                                cacheStationPhotoList.put(
                                    "$photoType${stopBoard.newStopBoardId}",
                                    intent.getSerializableExtra("images") as ArrayList<StationPhoto>
                                )
                                (mImageAdapter as ShowPhotoAdapter).refreshList(cacheStationPhotoList["$photoType${stopBoard.newStopBoardId}"])
                                // The board status starts at 2 and becomes 1 if any photo has both
                                // x and y above 15. return@lit only ends that one lambda call, so
                                // the loop keeps going, but the status still ends up 1 whenever
                                // any photo qualifies.
                                stopBoard.boardStatus = 2
                                cacheStationPhotoList["$photoType${stopBoard.newStopBoardId}"]!!.forEach lit@{
                                    if (it.x > 15 && it.y > 15) {
                                        stopBoard.boardStatus = 1
                                        return@lit
                                    }
                                }
                            } else {
                                cacheStationPhotoList.put(
                                    "$photoType${stopBoard.taskLineId}",
                                    intent.getSerializableExtra("images") as ArrayList<StationPhoto>
                                )
                                (mImageAdapter as ShowPhotoAdapter).refreshList(cacheStationPhotoList["$photoType${stopBoard.taskLineId}"])
                                stopBoard.boardStatus = 2
                                cacheStationPhotoList["$photoType${stopBoard.taskLineId}"]!!.forEach lit@{
                                    if (it.x > 15 && it.y > 15) {
                                        stopBoard.boardStatus = 1
                                        return@lit
                                    }
                                }
                            }
                            // Observers receive the updated board before it is written to the
                            // database.
                            LineObservable.getLineObervable().postLineChange(stopBoard)
                            DBManager.updateStopBoard(stopBoard)
                        }

                        // Station photo types are keyed by the type followed by the station's
                        // boardId.
                        21, 22, 23, 24, 29, 30 -> {
                            val station = (mImageAdapter as ShowPhotoAdapter).data as Station
                            cacheStationPhotoList.put(
                                "$photoType${station.boardId}",
                                intent.getSerializableExtra("images") as ArrayList<StationPhoto>
                            )
                            (mImageAdapter as ShowPhotoAdapter).refreshList(cacheStationPhotoList["$photoType${station.boardId}"])
                        }

                        else ->{
                            cacheStationPhotoList.put(
                                "$photoType",
                                intent.getSerializableExtra("images") as ArrayList<StationPhoto>
                            )
                            (mImageAdapter as ShowPhotoAdapter).refreshList(
                                cacheStationPhotoList["$photoType"]
                            )
                        }

                    }

                    // Writes each photo's path, and whether that file exists, to the log file.
                    for (s in (mImageAdapter as ShowPhotoAdapter).list) {
                        NoteUtils.writeToFile(
                            Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log",
                            "photo",
                            "station images  " + s.fileName + "--" + File(
                                (s.fileName)
                            ).exists()
                        )
                    }
                }
            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Empties both shared caches so nothing from this task survives the screen.
        cacheStationPhotoList.clear()
        cacheLineList.clear()
    }

    /**
     * An empty uuid means the shot is new, and the method returns false. Otherwise it searches the
     * current grid's cached list for a photo with that UUID, replaces its file name, saves it and
     * starts cropping. It returns true only when a match is found.
     */
    private fun isReTakeCallBack(mPhotoResult: PhotoResult): Boolean {
        if (TextUtils.isEmpty(mPhotoResult.uuid)) {
            return false
        }
        val photoList = ArrayList<StationPhoto>()
        var call: String? = null
        val photoType = (mImageAdapter as ShowPhotoAdapter).photoType
        // The key is chosen the same way as in onActivityResult. For any type not listed, call
        // stays null, so the call!! lookup below depends on the grid having one of these types.
        when (photoType) {

            27->{
                var stopBoard = (mImageAdapter as ShowPhotoAdapter).data as StopBoard
                if (stopBoard.taskLineId == -1) {
                    photoList.addAll(cacheStationPhotoList["$photoType${stopBoard.newStopBoardId}"]!!)
                    call = "$photoType${stopBoard.newStopBoardId}"
                } else {
                    photoList.addAll(cacheStationPhotoList["$photoType${stopBoard.taskLineId}"]!!)
                    call = "$photoType${stopBoard.taskLineId}"
                }
            }

            21, 22, 23, 24, 29, 30 -> {
                val station = (mImageAdapter as ShowPhotoAdapter).data as Station
                photoList.addAll(cacheStationPhotoList["$photoType${station.boardId}"]!!)
                call = "$photoType${station.boardId}"
            }
            18, 19, 20 -> {
                photoList.addAll(cacheStationPhotoList["$photoType"]!!)
                call = "$photoType"
            }
            else ->{}
        }

        // return true inside forEach is a non-local return from the whole method, so only the
        // first matching UUID is replaced.
        cacheStationPhotoList[call!!]!!.forEach {
            if (!TextUtils.isEmpty(it.UUID)) {

                if (it.UUID == mPhotoResult.uuid) {
                    it.fileName = mPhotoResult.sourceFileName
                    LogUtil.i("Test", "替换照片路径成功")
                    DBManager.updateStopPhoto(it)
                    toCrop(it)
                    return true

                }
            }
        }

        return false
    }

    override fun onCannelTakePhoto() {

    }

    override fun onTakePhotoResult(mPhotoResult: PhotoResult?) {
        if (mPhotoResult != null) {

            // A retake updates an existing record and does not add a new one. Types 18 to 20
            // refresh row 1 of the outer list; other types refresh the grid.
            if (isReTakeCallBack(mPhotoResult)) {
                var photoType = (mImageAdapter as ShowPhotoAdapter).photoType
                when (photoType) {
                    18, 19, 20 -> mPonitTaskAdapter.notifyItemChanged(1)
                    else -> (mImageAdapter as ShowPhotoAdapter).notifyDataSetChanged()
                }
                return
            }
            location = MLocationManager.getInstance(ConApplication.context)
                .getRealTimeLocation(true)
            // Every new shot gets a random UUID. A retake prompt later reuses this UUID to find
            // the photo again.
            photo = StationPhoto()
            photo!!.UUID = UUID.randomUUID().toString()
            photo!!.path = ""
            photo!!.fileName = mPhotoResult.sourceFileName
            photo!!.angle = mPhotoResult.angle
            photo!!.orientation = mPhotoResult.orientation
            photo!!.stopTaskId = task!!.id
            if (location != null) {
                location?.let {
                    // Coordinates, accuracy, the storage path and the time are filled only when a
                    // location exists and its latitude is above 15. Otherwise path stays empty.
                    if (it.latitude > 15) {
                        photo!!.accuracy = it.accuary.toInt()
                        photo!!.x = it.longitude
                        photo!!.y = it.latitude
                        photo!!.path = BusStationPublicUtil.getPicsPath(
                            ConApplication.getUserInfo().userName,
                            task!!.taskStationId.toString() + "",
                            task!!.myId.toString() + ""
                        )
                        photo!!.time = it.time
                    }
                }
            }
            // The photo type comes from the tapped grid, and the photo is added to that grid's
            // list.
            photo!!.photoType = (mImageAdapter as ShowPhotoAdapter).photoType
            (mImageAdapter as ShowPhotoAdapter).addItem(photo)
            var photoList = ArrayList<StationPhoto>()
            var stopBoard: StopBoard? = null
            when (photo!!.photoType) {
                27->{
                    stopBoard = (mImageAdapter as ShowPhotoAdapter).data as StopBoard
                    photo!!.stationId = stopBoard.stationId
                    if (stopBoard.taskLineId == -1) {
                        photo!!.newStopBoardId = stopBoard.newStopBoardId
                        photoList =
                            cacheStationPhotoList["27${stopBoard.newStopBoardId}"]!!

                    } else {
                        photo!!.stopBoardId = stopBoard.taskLineId
                        photoList = cacheStationPhotoList["27${stopBoard.taskLineId}"]!!


                    }
                    // A list size of 1 means this is the board's first photo. Only then does the
                    // line-count route run, and on success the station's mustCollectLineNumOver
                    // grows by one (3 becomes 4) and the station is sent to the station-update
                    // route.
                    if (photoList.size == 1) {
                        val stations = DBManager.queryStation(photo!!.stationId)
                        if (stations != null) {
                            val params = HashMap<String, Any>()
                            params["num"] = 1
                            params["stopTaskId"] = stopBoard.stopTaskId
                            LogicRouter.asynExecute(
                                "点采任务.线路.更改实拍线路数",
                                params,
                                object : ILogicHandler {
                                    override fun onResponse(it: LogicResult) {
                                        if (it.isSuccess) {
                                            stations[0].mustCollectLineNumOver =
                                                stations[0].mustCollectLineNumOver + 1
                                            val params = HashMap<String, Any>()
                                            params["station"] = stations[0]
                                            LogicRouter.asynExecute("点采任务.站桩.更新站桩", params)
                                        }
                                    }

                                })
                        }
                    }
                }

                21, 22, 23, 24, 29, 30 -> {
                    val station = (mImageAdapter as ShowPhotoAdapter).data as Station
                    photo!!.stationId = station.boardId
                    // Types 21 and 22 set frontPhotoState or reversePhotoState to 1 on the station
                    // row and send it to the station-update route. The other station types only
                    // record stationId.
                    if (21 == photo!!.photoType || 22 == photo!!.photoType) {
                        val stations = DBManager.queryStation(station.boardId)
                        if (stations != null && stations.size > 0) {
                            val stations = DBManager.queryStation(station.boardId)
                            if (21 == photo!!.photoType) {

                                stations[0].frontPhotoState = 1
                            } else {
                                stations[0].reversePhotoState = 1
                            }
                            val params = HashMap<String, Any>()
                            params["station"] = stations[0]
                            LogicRouter.asynExecute("点采任务.站桩.更新站桩", params)
                        }
                    }
                }
                // These types show their photos in row 1 of the outer list, so that row is
                // redrawn.
                18, 19, 20 -> {
                    mPonitTaskAdapter.notifyItemChanged(1)
                }
            }
            // Board status is recomputed with the same rule as in onActivityResult, now including
            // the new photo.
            if (photo!!.photoType == 27) {
                if(stopBoard != null){
                    stopBoard.boardStatus = 2
                    photoList.forEach lit@{
                        if (it.x > 15 && it.y > 15) {
                            stopBoard.boardStatus = 1
                            return@lit
                        }
                    }
                }


            }
            // For type 27, stopBoard was assigned in the branch above, so the !! holds here.
            if (27 == photo!!.photoType) {
                LineObservable.getLineObervable().postLineChange(stopBoard!!)
            }

            // The photo is inserted first. A task whose status is above 1 is then reset to 1 and
            // saved, so 2 becomes 1.
            DBManager.insertStopPhoto(photo)
            if (task!!.taskStatus > 1) {
                task!!.taskStatus = 1
                DBManager.updateStopTask(task)
            }
            stopBoard?.let {
                DBManager.updateStopBoard(it)
            }
            // A score below 100 offers a retake using this photo's UUID. Any other score goes
            // straight to cropping.
            if (mPhotoResult.score < 100) {
                val uuid = photo!!.UUID
                showRetakePhotoDialog(uuid, photo!!)
            } else if (mPhotoResult.score < 100) {
                val uuid = photo!!.UUID
                showRetakePhotoDialog(uuid, photo!!)
            } else {
                toCrop(photo!!)
            }
        }
    }

    /**
     * Does nothing once the screen is finishing. Confirm reopens the camera with the same UUID, so
     * the result matches in isReTakeCallBack; board grids also pass compress false. Cancel keeps
     * the photo and crops it.
     */
    private fun showRetakePhotoDialog(uuid: String, photo: StationPhoto) {
        if (isFinishing) {
            return
        }
        reTakePhotoDialog = com.sh.collectiondata.ui.widget.CustomDialog.createCustomDialog(this,
            "照片不清晰,请重新拍摄",
            View.OnClickListener {
                val params1 = HashMap<String, Any>()
                params1["path"] = BusStationPublicUtil.getPicsPath(
                    ConApplication.getUserInfo().userName,
                    task!!.taskStationId.toString() + "",
                    task!!.myId.toString() + ""
                )
                params1["UUID"] = uuid
                params1["photoType"] = (mImageAdapter as ShowPhotoAdapter).photoType
                when ((mImageAdapter as ShowPhotoAdapter).data) {
                    is StopBoard -> {
                        params1["compress"] = false
                    }
                }
                mCameraCtrl.takePhoto(params1)
                if (!isFinishing) {
                    reTakePhotoDialog!!.cancel()
                }
            },
            "确认",
            View.OnClickListener {
                if (!isFinishing) {
                    reTakePhotoDialog!!.cancel()
                    toCrop(photo)
                }
            },
            "取消",
            false,
            null
        )
        if (!isFinishing) {
            reTakePhotoDialog!!.show()
        }
    }

    private fun toCrop(photo: StationPhoto) {
        // Only type 27 photos are cropped. For every other type this method does nothing, so the
        // photo stays as taken.
        when (photo.photoType) {
            27 ->
                AqueryUtil.getInstance(ConApplication.context).id(ImageView(this))
                    .image(
                        File(photo.fileName),
                        false,
                        1200,
                        object : BitmapAjaxCallback() {
                            override fun callback(
                                url: String,
                                iv: ImageView,
                                bm: Bitmap?,
                                status: AjaxStatus
                            ) {
                                // If the image fails to decode, nothing happens and no crop
                                // starts.
                                if (bm == null) return
                                val _file = File(
                                    File(photo!!.fileName).parent + "/123.jpg"
                                )
                                // The decoded image is re-encoded as JPEG at quality 100 into the
                                // temporary "123.jpg", which becomes the crop source. The
                                // destination is the original path without "_gd0", and the crop
                                // result comes back to onActivityResult under 6709.
                                val fOut = FileOutputStream(_file)
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                                Crop.of(
                                    Uri.fromFile(_file),
                                    Uri.fromFile(File(photo.fileName.replace("_gd0", "")))
                                ).start(this@PointTaskInfoActivity)
                            }

                        },
                        FilesUtils.getByteCount(
                            photo.fileName
                        )
                    )
        }
    }


    /**
     * 点击图片回调，判断当前哪个项目的图片
     * @param mSourceAdapter RecyclerView.Adapter<*>?
     * @param photoIndex Int
     */
    override fun OnItemPhotoClick(mSourceAdapter: RecyclerView.Adapter<*>?, photoIndex: Int) {
        // A null source keeps the previous grid, but the cast on the next check still needs a
        // non-null adapter.
        if (mSourceAdapter != null) {
            mImageAdapter = mSourceAdapter
        }
        mPhotoIndex = photoIndex
        // An index at or beyond the list size is the extra add cell, so the camera opens for a new
        // shot with UUID -1. Any smaller index opens the viewer on the cached list instead.
        if (photoIndex >= ((mSourceAdapter as ShowPhotoAdapter).list.size)) {
            val params1 = HashMap<String, Any>()
            params1["path"] = BusStationPublicUtil.getPicsPath(
                ConApplication.getUserInfo().userName,
                task!!.taskStationId.toString() + "",
                task!!.myId.toString() + ""
            )
            params1["UUID"] = -1
            params1["photoType"] = 2
            when ((mImageAdapter as ShowPhotoAdapter).data) {
                is StopBoard -> {
                    // Board photos are requested with compress false, here and in the viewer
                    // params below.
                    params1["compress"] = false
                }
            }
            mCameraCtrl.takePhoto(params1)
        } else {
            val photoType = (mImageAdapter as ShowPhotoAdapter).photoType
            val params = HashMap<String, Any>()
            params["index"] = photoIndex
            // The viewer receives the same cache list that the photo callbacks use for this grid.
            // Its edited list returns as "images" to onActivityResult, which replaces that entry.
            when (photoType) {
                27 ->{
                    var stopBoard = (mImageAdapter as ShowPhotoAdapter).data as StopBoard
                    if (stopBoard.taskLineId == -1) {
                        params["images"] = cacheStationPhotoList["27${stopBoard.newStopBoardId}"]!!
                    } else {
                        params["images"] = cacheStationPhotoList["27${stopBoard.taskLineId}"]!!

                    }
                }


                21, 22, 23, 24, 29, 30 -> {
                    val station = (mImageAdapter as ShowPhotoAdapter).data as Station
                    params["images"] = cacheStationPhotoList["$photoType${station.boardId}"]!!
                }

                18, 19, 20 ->
                    params["images"] = cacheStationPhotoList["$photoType"]!!
            }

            params["photoType"] = 2
            params["task"] = task!!
            params["needLocation"] = true
            when ((mImageAdapter as ShowPhotoAdapter).data) {
                is StopBoard -> {
                    params["compress"] = false
                }
            }
             mCameraCtrl.lookImage(params)
        }

    }

    /**
     * The item-based overload of the listener is left empty, so only adapter-based taps are
     * handled.
     */
    override fun OnItemPhotoClick(item: Any?, photoIndex: Int) {
    }
}
