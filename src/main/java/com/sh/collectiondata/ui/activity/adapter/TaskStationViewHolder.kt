/*
 * Binds one station row of a point-collection task list. setDate shows the station's name, type,
 * remark, no-station flag, six photo grids and its line list, and wires click handlers that write
 * changes back to the Station and, through DBManager and LogicRouter, to storage. Photo and line
 * data come from the shared caches cacheStationPhotoList and cacheLineList, keyed by a type code
 * followed by the station's boardId. tagInit rebuilds the line tags from those caches, counts the
 * lines shown as collected and hands that count to lineMessage for the summary text. While
 * attached, the holder observes LineObservable and re-runs tagInit on the main thread when a
 * notification concerns its station.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.autonavi.deviceidlibrary.SharedPreferencesUtil
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.google.android.flexbox.FlexboxLayout
import com.prinefen.router.logic.LogicRouter
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.ShowImageActivity
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.collectiondata.ui.activity.reconstitution.PointGeneralTextWarcher
import com.sh.collectiondata.ui.widget.BasePopupWindow
import com.sh.paipai.R

import java.util.concurrent.CopyOnWriteArrayList
import java.util.Observable
import java.util.Observer

/**
 * Must be bound with setDate before it can react to LineObservable, because both the attach
 * listener and update depend on mPointTaskBase, which only setDate assigns.
 */
class TaskStationViewHolder(rootView: View, val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener?) :
    PointTaskInfoAdapter.BaseViewHolder(
        rootView
    ), Observer {
    /**
     * Item last bound by setDate; its pointGroup is cast to Station both in setDate and in update.
     */
    lateinit var mPointTaskBase: PointTaskBase
    /**
     * Each photo adapter is tied to one category code set in init (21, 22, 23, 24, 29 or 30), and
     * setDate fills it from cacheStationPhotoList under that same code followed by the station's
     * boardId.
     */
    var mZzzmzAdapter: ShowPhotoAdapter
    var mZzfmAdapter: ShowPhotoAdapter
    var mQtzmAdapter: ShowPhotoAdapter
    var mQtxxAdapter: ShowPhotoAdapter
    val dzzpAdapter: ShowPhotoAdapter
    val qrcodeAdapter: ShowPhotoAdapter

    /**
     * Lists the station's lines; setDate fills it from cacheLineList under "25" followed by
     * boardId.
     */
    var mxLAdapter: PointTaskLineAdapter
    /**
     * The adapter and popup are shared by every tap on ll_type; each tap replaces the tag list and
     * item listener with those of the station currently bound.
     */
    var mTaskTypeAdapter: TaskTypeAdapter
    var mTagPopupWindow: BasePopupWindow

    init {
        // Registration follows the view's attachment, so rows that leave the window stop receiving
        // refresh notifications. java.util.Observable ignores an observer that is already
        // registered, so the extra addObserver call in setDate creates no duplicates.
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Skips registration until setDate has bound an item, because update reads
                // mPointTaskBase.
                if (::mPointTaskBase.isInitialized) LineObservable.getLineObervable().addObserver(this@TaskStationViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                LineObservable.getLineObervable().deleteObserver(this@TaskStationViewHolder)
            }
        })
        // Each grid starts with an empty list; setDate replaces the content through refreshList.
        val mData: List<StationPhoto> = mutableListOf()
        mZzzmzAdapter = ShowPhotoAdapter(mData, 5, true)

        val mData1: List<StationPhoto> = mutableListOf()
        mZzfmAdapter = ShowPhotoAdapter(mData1, 5, true)

        val mData2: List<StationPhoto> = mutableListOf()
        mQtzmAdapter = ShowPhotoAdapter(mData2, 5, true)

        val mData3: List<StationPhoto> = mutableListOf()
        mQtxxAdapter = ShowPhotoAdapter(mData3, 5, true)

        val mData4: List<StationPhoto> = mutableListOf()
        dzzpAdapter = ShowPhotoAdapter(mData4, 5, true)

        val mData6: List<StationPhoto> = mutableListOf()
        qrcodeAdapter = ShowPhotoAdapter(mData6, 5, true)

        mxLAdapter = PointTaskLineAdapter(CopyOnWriteArrayList())
        // Taps inside the line list go to the same listener as taps in the photo grids.
        mxLAdapter.onClickListener = listener
        rootView.findViewById<RecyclerView>(R.id.rv_xl).setLayoutManager(LinearLayoutManager(rootView.context))
        rootView.findViewById<RecyclerView>(R.id.rv_xl).adapter = mxLAdapter

        rootView.findViewById<RecyclerView>(R.id.rv_zzzmz)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_zzzmz).adapter = mZzzmzAdapter
        mZzzmzAdapter.setItemPhotoClickAdapterListener(listener)
        // This code must match the prefix setDate uses for this grid's cache key ("21" + boardId);
        // the same pairing holds for 22, 23, 24, 29 and 30 below.
        mZzzmzAdapter.setPhotoType(21)

        rootView.findViewById<RecyclerView>(R.id.rv_zzfmz)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_zzfmz).adapter = mZzfmAdapter
        mZzfmAdapter.setItemPhotoClickAdapterListener(listener)
        mZzfmAdapter.setPhotoType(22)

        rootView.findViewById<RecyclerView>(R.id.rv_qtzm)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_qtzm).adapter = mQtzmAdapter
        mQtzmAdapter.setItemPhotoClickAdapterListener(listener)
        mQtzmAdapter.setPhotoType(23)

        rootView.findViewById<RecyclerView>(R.id.rv_qtxx)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_qtxx).adapter = mQtxxAdapter
        mQtxxAdapter.setItemPhotoClickAdapterListener(listener)
        mQtxxAdapter.setPhotoType(24)

        rootView.findViewById<RecyclerView>(R.id.rv_dzzp)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_dzzp).adapter = dzzpAdapter
        dzzpAdapter.setItemPhotoClickAdapterListener(listener)
        // The grid codes skip 25 and 27, which this file uses as cache prefixes for lines and for
        // per-line photos.
        dzzpAdapter.setPhotoType(29)

        rootView.findViewById<RecyclerView>(R.id.rv_qrcode)
            .setLayoutManager(GridLayoutManager(rootView.context, 4))    //设置为一个4列的纵向网格布局
        rootView.findViewById<RecyclerView>(R.id.rv_qrcode).adapter = qrcodeAdapter
        qrcodeAdapter.setItemPhotoClickAdapterListener(listener)
        qrcodeAdapter.setPhotoType(30)

        // Popup content is built once per holder and reused for every station later bound to it.
        var view1: View = View.inflate(rootView.context, R.layout.popupwindow_list, null)
        val rvItem: RecyclerView = view1.findViewById(R.id.rv_item)

        rvItem.layoutManager = LinearLayoutManager(rootView.context)

        mTaskTypeAdapter = TaskTypeAdapter()
        rvItem.adapter = mTaskTypeAdapter
        mTagPopupWindow = BasePopupWindow(rootView.context, view1, -1, -1)
        mTagPopupWindow.isFocusable = true
        mTagPopupWindow.animationStyle = -1
        //刷新状态
        mTagPopupWindow.update()

    }

    /**
     * Rebinds the whole row. Holders are reused, so every listener is set again here and closes
     * over the new pointTaskBase and station. When pointGroup is null, nothing after the
     * visibility and mPointTaskBase assignments runs. A non-null pointGroup must be a Station, or
     * the cast throws. listenner receives the station when its remove button is tapped.
     */
    fun setDate(pointTaskBase: PointTaskBase, hasTask: Boolean, listenner: (Station) -> Unit) {
        if (hasTask) {
            rootView.visibility = View.VISIBLE
        } else {
            // GONE hides the row even though the data below is still bound to it.
            rootView.visibility = View.GONE
        }
        mPointTaskBase = pointTaskBase
        pointTaskBase.pointGroup?.let { pointGroup ->
            var station: Station = pointGroup as Station
            // isArrowDown true means collapsed (down arrow, cl_more hidden); false means expanded
            // with the details visible.
            if (pointTaskBase.isArrowDown) {
                rootView.findViewById<ImageButton>(R.id.ib_more)
                    .setBackground(rootView.resources.getDrawable(R.mipmap.ic_down_arrow))
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
            } else {
                rootView.findViewById<ImageButton>(R.id.ib_more)
                    .setBackground(rootView.resources.getDrawable(R.mipmap.ic_up_arrow))
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
            }
            rootView.findViewById<ImageButton>(R.id.ib_more).setOnClickListener {
                // Details toggle only while hasStation is 0; once the station is marked through
                // cb_no_station, taps on ib_more do nothing.
                if (station.hasStation == 0) {
                    if (pointTaskBase.isArrowDown) {
                        rootView.findViewById<ImageButton>(R.id.ib_more)
                            .setBackground(rootView.resources.getDrawable(R.mipmap.ic_up_arrow))
                        rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
                        //判断是否第一次使用，如果第一次使用显示图例
                        val s = SharedPreferencesUtil.getStringValue(
                            rootView.context,
                            "isFirstUse"
                        )
                        // The legend screen opens only on the first expansion: an empty stored
                        // value triggers it and stores "1", so later expansions in any row skip
                        // it.
                        if (TextUtils.isEmpty(s)) {
                            SharedPreferencesUtil.putStringValue(rootView.context, "isFirstUse", "1")
                            rootView.context.startActivity(
                                Intent(
                                    rootView.context,
                                    ShowImageActivity::class.java
                                )
                            )
                        }
                    } else {
                        rootView.findViewById<ImageButton>(R.id.ib_more)
                            .setBackground(rootView.resources.getDrawable(R.mipmap.ic_down_arrow))
                        rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
                    }
                    // Flipping the flag after updating the views keeps the stored state in step
                    // with the screen, so the next setDate restores the same expanded or collapsed
                    // look.
                    pointTaskBase.isArrowDown = !pointTaskBase.isArrowDown
                }
            }

            rootView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
                rootView.findViewById<ImageButton>(R.id.ib_more)
                    .setBackground(rootView.resources.getDrawable(R.mipmap.ic_down_arrow))
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
                // Sets the flag to true instead of toggling it, so closing an already collapsed
                // row keeps it collapsed.
                pointTaskBase.isArrowDown = true
            }

            // Key example for the lookups below: boardId 105 gives "21105" for this grid and
            // "22105" for the next; a missing key yields null, which is passed to refreshList as
            // is.
            rootView.findViewById<AppCompatTextView>(R.id.tv_station_name).text = station.boardName
            mZzzmzAdapter.refreshList(
                cacheStationPhotoList["21" + station.boardId] as List<StationPhoto>?
            )
            mZzzmzAdapter.setData(pointGroup)
            mZzfmAdapter.refreshList(
                cacheStationPhotoList["22" + station.boardId] as List<StationPhoto>?
            )
            mZzfmAdapter.setData(pointGroup)
            mQtzmAdapter.refreshList(
                cacheStationPhotoList["23" + station.boardId] as List<StationPhoto>?
            )
            mQtzmAdapter.setData(pointGroup)
            mQtxxAdapter.refreshList(
                cacheStationPhotoList["24" + station.boardId] as List<StationPhoto>?
            )
            mQtxxAdapter.setData(pointGroup)

            dzzpAdapter.refreshList(
                cacheStationPhotoList["29" + station.boardId] as List<StationPhoto>?
            )
            dzzpAdapter.setData(pointGroup)
            qrcodeAdapter.refreshList(
                cacheStationPhotoList["30" + station.boardId] as List<StationPhoto>?
            )
            qrcodeAdapter.setData(pointGroup)

            // Registers here as well as on attach, because the attach listener skips registration
            // when the row was attached before any item had been bound.
            LineObservable.getLineObervable().addObserver(this)

            // Also sets station.saveLineNum, which the summary text in lineMessage reads.
            tagInit(station)

            //选择站点类型
            if (TextUtils.isEmpty(station.stationType)) {
                rootView.findViewById<AppCompatTextView>(R.id.tv_type).text = "请选择"
            } else {
                rootView.findViewById<AppCompatTextView>(R.id.tv_type).text = station.stationType
            }
            rootView.findViewById<LinearLayoutCompat>(R.id.ll_type).onClick {
                // The list and listener are replaced on every open, so the shared popup always
                // offers this station's types.
                mTaskTypeAdapter.tagList = station.typeList
                mTaskTypeAdapter.notifyDataSetChanged()
                mTaskTypeAdapter.setOnClickItemListener(object :
                    TaskTypeAdapter.OnClickItemListener {
                    override fun onItem(position: Int) {
                        rootView.findViewById<AppCompatTextView>(R.id.tv_type).text =
                            station.typeList.get(
                                position
                            )
                        //更新数据库
                        val list = DBManager.queryStation(station.boardId)
                        val mStation = list[0]
                        val mLogicMap: MutableMap<String, Any> = HashMap()
                        mStation.stationType = station.typeList.get(
                            position
                        )
                        station.stationType = station.typeList.get(
                            position
                        )
                        mLogicMap["station"] = mStation
                        LogicRouter.asynExecute("点采任务.站桩.更新站桩", mLogicMap)
                        mTagPopupWindow.dismiss()
                    }

                })
                mTagPopupWindow.showAtLocation(
                    rootView.findViewById<LinearLayoutCompat>(R.id.ll_type),
                    Gravity.CENTER,
                    0,
                    0
                )
            }

            //判断是否暂存 保存数据的为true
            if (!TextUtils.isEmpty(station.isNew) && java.lang.Boolean.parseBoolean(station.isNew)) {
                // A temporarily saved station, whose isNew parses as "true" in any letter case,
                // gets a remove button instead of the no-station checkbox; any other value,
                // including empty, takes the else branch.
                rootView.findViewById<AppCompatButton>(R.id.cb_no_station).visibility = View.GONE
                rootView.findViewById<AppCompatTextView>(R.id.tv_no_station).visibility = View.GONE
                rootView.findViewById<ImageButton>(R.id.ib_remove).visibility = View.VISIBLE
                rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {
                    listenner(station)
                }
            } else {
                rootView.findViewById<AppCompatButton>(R.id.cb_no_station).visibility = View.VISIBLE
                rootView.findViewById<AppCompatTextView>(R.id.tv_no_station).visibility = View.VISIBLE
                rootView.findViewById<ImageButton>(R.id.ib_remove).visibility = View.GONE
                // Overwrites the handler set by a previous bind, so a reused row cannot remove a
                // different station through an old listener.
                rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {
                    //空方法，防止重新点击
                }
            }

            //更新备注信息
            var remark = ""
            // A null or empty remark shows as an empty field.
            if (!TextUtils.isEmpty(station.remark)) {
                remark = station.remark
            }

            // Each bind creates a new watcher that writes into this bind's station.
            val textWarcher = PointGeneralTextWarcher { changeStr: String ->
                station.remark = changeStr
            }
            //备注是否获取焦点 获取焦点的时候才监听
            rootView.findViewById<AppCompatEditText>(R.id.et_remark)
                .onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        //获取焦点
                        rootView.findViewById<AppCompatEditText>(R.id.et_remark)
                            .addTextChangedListener(textWarcher)
                    } else {
                        //失去焦点
                        rootView.findViewById<AppCompatEditText>(R.id.et_remark)
                            .removeTextChangedListener(textWarcher)
                    }
                }

            // The watcher is added only when the field gains focus, so this programmatic setText
            // does not copy the text back through the watcher created above.
            rootView.findViewById<AppCompatEditText>(R.id.et_remark).setText(remark)

            // isStation is a local captured by the click handlers below and holds the checkbox
            // state for this bind; any nonzero hasStation shows cb_no_station as checked.
            var isStation = false
            if (station.hasStation != 0) {
                isStation = true
            }
            if (isStation) {
                rootView.findViewById<AppCompatButton>(R.id.cb_no_station)
                    .setBackground(rootView.resources.getDrawable(R.drawable.point_check))
            } else {
                rootView.findViewById<AppCompatButton>(R.id.cb_no_station)
                    .setBackground(rootView.resources.getDrawable(R.drawable.point_uncheck))
            }


            //标记此点无站牌
            rootView.findViewById<AppCompatButton>(R.id.cb_no_station).onClick {
                //存入数据库
                if (isStation) {
                    // Unchecking needs no confirmation: the local flag, the in-memory station and
                    // the stored row all go back to 0 before the asynchronous update.
                    isStation = false
                    station.hasStation = 0
                    val mLogicMap: MutableMap<String, Any?> = HashMap()
                    val list = DBManager.queryStation(station.boardId)
                    val mStation = list[0]
                    mStation.hasStation = 0
                    mLogicMap["station"] = mStation
                    LogicRouter.asynExecute("点采任务.站桩.更新站桩", mLogicMap)

                    rootView.findViewById<AppCompatButton>(R.id.cb_no_station)
                        .setBackground(rootView.resources.getDrawable(R.drawable.point_uncheck))
                } else {
                    // Checking goes through a confirmation dialog; only the confirm button changes
                    // anything, while the other button and cancelling leave the state as it was.
                    CustomDialog.createCustomPointDialog(
                        rootView.context,
                        "此处无站桩确认",
                        "确认后，该站桩下的所有线路不可编辑，是否确认该站点无此站桩",
                        View.OnClickListener {
                            // This toggles rather than sets, but the dialog is shown only while
                            // isStation is false, so a confirm turns it true.
                            isStation = !isStation
                            if (isStation) {
                                rootView.findViewById<AppCompatButton>(R.id.cb_no_station)
                                    .setBackground(rootView.resources.getDrawable(R.drawable.point_check))
                                val mLogicMap: MutableMap<String, Any?> = HashMap()
                                val list = DBManager.queryStation(station.boardId)
                                val mStation = list[0]
                                station.hasStation = 1
                                mStation.hasStation = 1
                                mLogicMap["station"] = mStation
                                LogicRouter.asynExecute("点采任务.站桩.更新站桩", mLogicMap)

                                // Marking also collapses the details, and because ib_more ignores
                                // taps while hasStation is nonzero, they stay closed until the
                                // mark is removed.
                                rootView.findViewById<ImageButton>(R.id.ib_more)
                                    .setBackground(rootView.resources.getDrawable(R.mipmap.ic_down_arrow))
                                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility =
                                    View.GONE
                                pointTaskBase.isArrowDown = true
                            }

                        },
                        "确认",
                        View.OnClickListener {

                        },
                        "返回",
                        true,
                        DialogInterface.OnCancelListener { dialogInterface ->
                            dialogInterface.dismiss()
                        }).show()

                }
            }

            // The !! requires cacheLineList to hold an entry under "25" followed by boardId by the
            // time the row is bound.
            mxLAdapter.refreshList(
                cacheLineList["25" + station.boardId]!!,
                station
            )
        }
    }

    /**
     * Writes the summary "prefix saved/total" into tv_station_num. The fixed prefix is 10
     * characters long, so every span offset starts at 10: the saved count is green, the slash gray
     * and the total red. Example: saveLineNum 3 with 12 lines gives "...：3/12", with green over
     * 10..11, gray over 11..12 and red over 12..14.
     */
    fun lineMessage(station: Station) {
        val builder: SpannableStringBuilder
        // A temporarily saved station always shows 0 as its total, so the red span covers exactly
        // one character, 12..13 when the saved count has one digit.
        if (!TextUtils.isEmpty(station.isNew) && java.lang.Boolean.parseBoolean(station.isNew)) {
            //如果是暂存的站牌
            builder = SpannableStringBuilder(
                "实拍线路/任务线路：" + station.saveLineNum.toString() + "/" + 0
            )
            val red =
                ForegroundColorSpan(Color.RED)
            builder.setSpan(
                red,
                (10 + station.saveLineNum.toString().length + 1),
                (10 + station.saveLineNum.toString().length + 2),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            // Here the total is lineList.size, and the red span widens with its digit count.
            builder = SpannableStringBuilder(
                "实拍线路/任务线路：" + station.saveLineNum.toString() + "/" + station.lineList.size
            )
            val red =
                ForegroundColorSpan(Color.RED)
            builder.setSpan(
                red,
                (10 + station.saveLineNum.toString().length + 1),
                (10 + station.saveLineNum.toString().length + 1 + station.lineList.size.toString().length),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        //前面10个字符不变色
        val boarderColorSpan =
            ForegroundColorSpan(rootView.resources.getColor(R.color.green_75CD55))
        builder.setSpan(
            boarderColorSpan,
            10,
            (10 + station.saveLineNum.toString().length),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //斜杠颜色更改
        val xgColorSpan = ForegroundColorSpan(
            Color.GRAY
        )
        builder.setSpan(
            xgColorSpan,
            (10 + station.saveLineNum.toString().length),
            (10 + station.saveLineNum.toString().length + 1),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        rootView.findViewById<AppCompatTextView>(R.id.tv_station_num).text = builder
    }


    /**
     * Clears fbl_1 and adds one tag for each StopBoard entry in the station's cached line list,
     * coloured blue and counted, or gray. It then stores the count in saveLineNum and refreshes
     * the summary through lineMessage. A missing line list leaves the layout empty and the count
     * at 0, and entries that are not StopBoards are skipped.
     */
    fun tagInit(station: Station) {
        //设置线路标签
        rootView.findViewById<FlexboxLayout>(R.id.fbl_1).removeAllViews()
        var num = 0
        val lineList: CopyOnWriteArrayList<PointTaskBase>? =
            cacheLineList["25" + station.boardId]
        if (lineList != null) {
            for (lineTask in lineList) {
                if (lineTask.pointGroup is StopBoard) {
                    val stationBoard = lineTask.pointGroup as StopBoard
                    //给每一条线路添加一个标签
                    val view = LayoutInflater.from(rootView.context).inflate(R.layout.item_tag, null, false)
                    view.findViewById<AppCompatTextView>(R.id.tv_bus_tag).text = stationBoard.keyName
                    //给标签设置背景
                    var type = -1

                    //有照片或已采集的线路为蓝色并计数，否则为灰色

                    if (stationBoard.taskLineId == -1) {
                        //自己新增的线路
                        type = if (cacheStationPhotoList["27" + stationBoard.newStopBoardId]!!.size == 0) {
                            1
                        } else {
                            //照片里有值 说明这条线开始采集但是没采完
                            -1
                        }
                    } else {
                        //路线照片
                        if (cacheStationPhotoList["27" + stationBoard.taskLineId]!!.size == 0) {
                            //查询照片里无值
                            type = if (stationBoard.isCollect != 1) {
                                1
                            } else {
                                -1
                            }
                        }
                    }

                    when (type) {
                        -1 -> {
                            view.findViewById<AppCompatTextView>(R.id.tv_bus_tag)
                                .setBackground(rootView.resources.getDrawable(R.drawable.bg_tag_blue))
                            view.findViewById<AppCompatTextView>(R.id.tv_bus_tag)
                                .setTextColor(rootView.resources.getColor(R.color.color_1A66FF))
                            // num counts only blue tags and becomes saveLineNum, the green figure
                            // in lineMessage.
                            num++
                        }
                        1 -> {
                            view.findViewById<AppCompatTextView>(R.id.tv_bus_tag)
                                .setBackground(rootView.resources.getDrawable(R.drawable.bg_tag_gray))
                            view.findViewById<AppCompatTextView>(R.id.tv_bus_tag)
                                .setTextColor(rootView.resources.getColor(R.color.color_0A000000))
                        }
                    }
                    rootView.findViewById<FlexboxLayout>(R.id.fbl_1)
                        .addView(view)
                }
            }
        }
        station.saveLineNum = num
        lineMessage(station)
    }

    /**
     * Called by LineObservable. A StopBoard argument whose stationId equals this station's boardId
     * rebuilds the tags; when its boardStatus is 0, every cached line with that stationId is first
     * given boardStatus 0. Any other argument equal to boardId also rebuilds the tags. Rebuilding
     * is posted to the main thread because tagInit changes views.
     */
    override fun update(
        o: Observable?,
        arg: Any?
    ) {
        //收到刷新指令 刷新
        if (mPointTaskBase == null) {
            return
        }
        // A null pointGroup ends the call; a non-null one of another type makes the cast throw.
        val station: Station = mPointTaskBase.pointGroup as Station? ?: return
        if (arg is StopBoard) {
            val stationResoult: StopBoard = arg
            if (stationResoult.stationId == station.boardId) {
                //如果站点删除刷新线路的删除
                if (stationResoult.boardStatus == 0) {
                    val lineList: CopyOnWriteArrayList<PointTaskBase>? =
                        cacheLineList["25" + station.boardId]
                    if (lineList != null) {
                        for (lineTask in lineList) {
                            // String entries are skipped; every other entry must be a StopBoard,
                            // or the cast below throws.
                            if (lineTask.pointGroup is String) {
                                continue
                            }
                            val stationBoard = lineTask.pointGroup as StopBoard
                            //如果站点一样 改成删除
                            if (stationBoard.stationId == stationResoult.stationId) {
                                stationBoard.boardStatus = 0
                            }
                        }
                    }
                }
                ThreadDispatcher.postMainThread(Runnable {
                    tagInit(station)
                })
            }
        } else if (station.boardId == arg) {
            ThreadDispatcher.postMainThread(Runnable {
                tagInit(station)
            })
        }
    }

}
