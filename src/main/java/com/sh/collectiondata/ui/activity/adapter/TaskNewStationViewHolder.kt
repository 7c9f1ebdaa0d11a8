/*
 * Binds one newly collected Station to an expandable card. The card has name and remark editors,
 * six photo grids, a line list with tag chips, a scene-type picker and a validated save button.
 * init builds the adapters, recycler views and popup once per holder, and setDate rebinds them for
 * each item. Photo lists and line lists live in the global cacheStationPhotoList and cacheLineList
 * maps under a numeric prefix plus boardId, so initCache must have run for a boardId before
 * setDate binds it. The holder observes LineObservable, and update redraws the tags or toggles the
 * save button when StopBoard, boardId or Boolean notifications arrive.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.app.ActionBar
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.autonavi.floor.android.ui.toast.KxToast
import com.google.android.flexbox.FlexboxLayout
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.collectiondata.ui.activity.reconstitution.PointGeneralTextWarcher
import com.sh.collectiondata.ui.widget.BasePopupWindow
import com.sh.paipai.R

import java.util.Observable
import java.util.Observer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/*
新建采集
*/
class TaskNewStationViewHolder(
        val rootView1: View,
        val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener?
) : PointTaskInfoAdapter.BaseViewHolder(rootView1), Observer {


    /**
     * Each of the six photo adapters starts empty in init, gets a photoType equal to the cache
     * prefix it is fed from in setDate (21, 22, 23, 24, 29, 30), and is repointed at the cached
     * list on every bind.
     */
    var mZzzmzAdapter: ShowPhotoAdapter //站点前站牌照片
    var mZzfmAdapter: ShowPhotoAdapter//站点后站牌照片
    var mQtzmAdapter: ShowPhotoAdapter//站点其他照片
    var mQtxxAdapter: ShowPhotoAdapter//站点其他信息
    val dzzpAdapter: ShowPhotoAdapter//站点电子站牌
    val qrcodeAdapter: ShowPhotoAdapter//站点二维码

    /**
     * Shows cacheLineList["25" + boardId], which initCache seeds with one placeholder entry of
     * type 26 wrapping a fresh StopBoard.
     */
    var mxLAdapter: PointTaskLineAdapter
    /**
     * Set in setDate; update and the attach listener read it, and the attach listener checks
     * isInitialized first so an unbound holder is not registered.
     */
    lateinit var mPointTaskBase: PointTaskBase
    var mTaskTypeAdapter: TaskTypeAdapter
    /**
     * Full-screen, focusable popup built once in init around mTaskTypeAdapter; setDate's ll_xl
     * click reloads its list from the current station before showing it.
     */
    var mTagPopupWindow: BasePopupWindow

    /**
     * Creates empty photo lists under prefixes 21, 22, 23, 24, 29 and 30 and a line list under 25,
     * all keyed by boardId. For boardId "A" the keys are "21A" to "30A" and "25A". Only the "21"
     * key is tested, so a second call for the same board leaves every existing list untouched and
     * collected photos survive.
     */
    fun initCache(boardId: String) {
        if (cacheStationPhotoList["21" + boardId] == null) {
            cacheStationPhotoList["21" + boardId] = ArrayList<StationPhoto>()
            cacheStationPhotoList["22" + boardId] = ArrayList<StationPhoto>()
            cacheStationPhotoList["23" + boardId] = ArrayList<StationPhoto>()
            cacheStationPhotoList["24" + boardId] = ArrayList<StationPhoto>()
            cacheStationPhotoList["29" + boardId] = ArrayList<StationPhoto>()
            cacheStationPhotoList["30" + boardId] = ArrayList<StationPhoto>()
            val stopBoard = StopBoard()
            stopBoard.newStopBoardId = UUID.randomUUID().toString()
            cacheLineList["25" + boardId] = CopyOnWriteArrayList()
            // The seeded entry is what the save check at 215 treats as "no lines added yet" while
            // it is the only element.
            cacheLineList["25" + boardId]!!.add(PointTaskBase(26, stopBoard))
        }
    }

    /**
     * Rebinds the card for one item. hasTask hides the whole card when false. deleteListenner runs
     * on the remove button, and saveListenner receives the station only after every save check
     * passes.
     */
    fun setDate(pointTaskBase: PointTaskBase, hasTask: Boolean, deleteListenner: () -> Unit, saveListenner: (Station) -> Unit) {
        if (hasTask) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }

        // isArrowDown true means collapsed: down icon and cl_more hidden; false shows the up icon
        // and the panel.
        if (pointTaskBase.isArrowDown) {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
        } else {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
        }
        // Applies the opposite of the current state first, then flips the flag, so flag and view
        // stay in step after each click.
        rootView.findViewById<ImageButton>(R.id.ib_more).setOnClickListener {
            if (pointTaskBase.isArrowDown) {
                rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
            } else {
                rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
                rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
            }
            pointTaskBase.isArrowDown = !pointTaskBase.isArrowDown
        }


        // Always collapses, whatever the current state, and records that in pointTaskBase so a
        // later rebind stays collapsed.
        rootView1.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
            pointTaskBase.isArrowDown = true
        }

        if (!pointTaskBase.isArrowDown) {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_up_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.VISIBLE
        } else {
            rootView.findViewById<ImageButton>(R.id.ib_more).background = rootView.resources.getDrawable(R.mipmap.ic_down_arrow)
            rootView.findViewById<ConstraintLayout>(R.id.cl_more).visibility = View.GONE
        }

        rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {
            deleteListenner()
        }


        // Kept for update, which reads the station from it when a notification arrives.
        mPointTaskBase = pointTaskBase
        val pointGroup = pointTaskBase.pointGroup
        if (pointGroup != null) {
            val currentStation = pointGroup as Station
            // Resetting the counter and line list on every bind means tagInit at 188 clears the
            // chip row and the counter shows 0/0 until lines are filled in elsewhere.
            currentStation.saveLineNum = 0
            currentStation.lineList = arrayListOf()
            if (TextUtils.isEmpty(currentStation.boardName)) {
                rootView.findViewById<AppCompatEditText>(R.id.et_station_name).setText("")
            } else {
                rootView.findViewById<AppCompatEditText>(R.id.et_station_name).setText(currentStation.boardName)
            }

            val huan = if (TextUtils.isEmpty(currentStation.remark)) {
                ""
            } else {
                currentStation.remark
            }

            rootView.findViewById<AppCompatEditText>(R.id.et_remark).setText(huan)

            // One watcher serves both editors. type records which field last gained focus, and the
            // watcher writes changed text into boardName (1) or remark (2). It is attached only
            // while a field has focus, so the setText calls above do not write back into the
            // station.
            var type: Int = 0
            val textWatcher = PointGeneralTextWarcher { changeStr ->
                when (type) {
                    1 -> currentStation.boardName = changeStr
                    2 -> currentStation.remark = changeStr
                }
            }

            rootView.findViewById<AppCompatEditText>(R.id.et_station_name).setOnFocusChangeListener { _, b ->
                if (b) {
                    type = 1
                    rootView.findViewById<AppCompatEditText>(R.id.et_station_name).addTextChangedListener(textWatcher)
                } else {
                    rootView.findViewById<AppCompatEditText>(R.id.et_station_name).removeTextChangedListener(textWatcher)
                }
            }

            rootView.findViewById<AppCompatEditText>(R.id.et_remark).setOnFocusChangeListener { _, b ->
                if (b) {
                    type = 2
                    rootView.findViewById<AppCompatEditText>(R.id.et_remark).addTextChangedListener(textWatcher)
                } else {
                    rootView.findViewById<AppCompatEditText>(R.id.et_remark).removeTextChangedListener(textWatcher)
                }
            }

            // Each grid is pointed at the cached list under its own prefix. The nullable cast lets
            // an absent key pass null through to refreshList.
            mZzzmzAdapter.refreshList(cacheStationPhotoList["21" + currentStation.boardId] as MutableList<StationPhoto>?)
            mZzzmzAdapter.setData(pointGroup)
            mZzfmAdapter.refreshList(cacheStationPhotoList["22" + currentStation.boardId] as MutableList<StationPhoto>?)
            mZzfmAdapter.setData(pointGroup)

            mQtzmAdapter.refreshList(cacheStationPhotoList["23" + currentStation.boardId] as MutableList<StationPhoto>?)
            mQtzmAdapter.setData(pointGroup)
            mQtxxAdapter.refreshList(cacheStationPhotoList["24" + currentStation.boardId] as MutableList<StationPhoto>?)
            mQtxxAdapter.setData(pointGroup)
            dzzpAdapter.refreshList(cacheStationPhotoList["29" + currentStation.boardId] as MutableList<StationPhoto>?)
            dzzpAdapter.setData(pointGroup)

            qrcodeAdapter.refreshList(cacheStationPhotoList["30" + currentStation.boardId] as MutableList<StationPhoto>?)
            qrcodeAdapter.setData(pointGroup)

            // java.util.Observable ignores adding an observer that is already registered, so
            // repeated binds do not stack registrations.
            LineObservable.getLineObervable().addObserver(this)

            tagInit(currentStation)
            if (TextUtils.isEmpty(currentStation.stationType)) {
                rootView.findViewById<AppCompatTextView>(R.id.tv_type).text = "请选择"
            } else {
                rootView.findViewById<AppCompatTextView>(R.id.tv_type).text = currentStation.stationType
            }

            // Picking a type only changes tv_type's text. The station's stationType is written
            // from that text at save time (224).
            rootView.findViewById<LinearLayoutCompat>(R.id.ll_xl).onClick {
                mTaskTypeAdapter.tagList = currentStation.typeList
                mTaskTypeAdapter.notifyDataSetChanged()
                mTaskTypeAdapter.setOnClickItemListener { pos ->
                    rootView.findViewById<AppCompatTextView>(R.id.tv_type).text = currentStation.typeList[pos]
                    mTagPopupWindow.dismiss()
                }
                mTagPopupWindow.showAtLocation(rootView.findViewById<LinearLayoutCompat>(R.id.ll_xl), Gravity.CENTER, 0, 0)
            }



            // The !! fails if initCache was never called for this boardId.
            mxLAdapter.refreshList(cacheLineList["25" + currentStation.boardId]!!, currentStation)

            // Checks run in this order, each failing with its own toast: name entered, front
            // photos ("21") present, back photos ("22") present, a scene type chosen, then at
            // least one real line. On success the editor values and completion flags are copied
            // into the station before saveListenner is called.
            rootView.findViewById<AppCompatTextView>(R.id.tv_save1).onClick {
                if (!TextUtils.isEmpty(rootView.findViewById<AppCompatEditText>(R.id.et_station_name).text.toString()) && !TextUtils.isEmpty(rootView.findViewById<AppCompatEditText>(R.id.et_station_name).text.toString())) {
                    // A missing "21" list and an empty one both produce the same front-photo
                    // prompt.
                    if ((cacheStationPhotoList["21" + currentStation.boardId] != null)) {
                        if ((cacheStationPhotoList["21" + currentStation.boardId] as ArrayList<StationPhoto>).size != 0) {
                            if ((cacheStationPhotoList["22" + currentStation.boardId]?.size ?: 0) != 0) {
                                if ("请选择" != rootView.findViewById<AppCompatTextView>(R.id.tv_type).text.toString()) {
                                    // A list holding exactly one entry of type 26 (the initCache
                                    // placeholder) or type 28 counts as no lines. For example,
                                    // size 1 with type 26 fails, while size 2 passes whatever the
                                    // types are.
                                    if (cacheLineList["25" + currentStation.boardId]!!.size == 1 && cacheLineList["25" + currentStation.boardId]!![0].type == 26) {
                                        KxToast.showLong("请添加采集线路")
                                    } else if (cacheLineList["25" + currentStation.boardId]!!.size == 1 && cacheLineList["25" + currentStation.boardId]!![0].type == 28) {
                                        KxToast.showLong("请添加采集线路")
                                    } else {
                                        currentStation.boardName = rootView.findViewById<AppCompatEditText>(R.id.et_station_name).text.toString()
                                        currentStation.remark = rootView.findViewById<AppCompatEditText>(R.id.et_remark).text.toString()
                                        currentStation.mustColl = "true"
                                        currentStation.isNew = "true"
                                        currentStation.stationType = rootView.findViewById<AppCompatTextView>(R.id.tv_type).text.toString()
                                        currentStation.frontPhotoState = 1
                                        currentStation.reversePhotoState = 1
                                        currentStation.collectOver = 1
                                        saveListenner(currentStation)
                                    }
                                } else {
                                    KxToast.showLong("请选择场景类型")
                                }

                            } else {
                                KxToast.showLong("请采站桩反面面路照片")
                            }
                        } else {
                            KxToast.showLong("请采站桩正面路照片")
                        }
                    } else {
                        KxToast.showLong("请采站桩正面路照片")
                    }
                } else {
                    KxToast.showLong("请填写站点名称")
                }

            }

        }
    }

    /**
     * Colours the counter after the fixed 10-character prefix. The saved count is green, the slash
     * gray and the total red. With saveLineNum 3 and 12 lines the text ends "3/12": green covers
     * [10,11), gray [11,12) and red [12,14).
     */
    fun lineMessage(station: Station) {
        val builder = SpannableStringBuilder("实拍线路/任务线路：" + station.saveLineNum + "/" + station.lineList.size)
        builder.setSpan(ForegroundColorSpan(rootView.resources.getColor(R.color.green_75CD55)), 10, 10 + station.saveLineNum.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.GRAY), 10 + station.saveLineNum.toString().length, 10 + station.saveLineNum.toString().length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.RED), 10 + station.saveLineNum.toString().length + 1, 10 + station.saveLineNum.toString().length + 1 + station.lineList.size.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        rootView.findViewById<AppCompatTextView>(R.id.tv_station_num).text = builder
    }

    /**
     * Rebuilds the chip row with one chip per entry of station.lineList. A chip is blue when the
     * photo list cached under "27" + newStopBoardId is non-empty, and gray otherwise. The blue
     * chips are counted into saveLineNum and the counter is redrawn. The non-null cast fails if
     * that key is absent.
     */
    fun tagInit(station: Station) {
        rootView.findViewById<FlexboxLayout>(R.id.fbl_1).removeAllViews()
        var i = 0
        for (board in station.lineList) {
            // Inflated without a parent, so the layout params from item_tag's root are not applied
            // when it is added to the FlexboxLayout.
            val itemView = LayoutInflater.from(rootView.context).inflate(R.layout.item_tag, null, false)
            val textView = itemView.findViewById<AppCompatTextView>(R.id.tv_bus_tag)
            textView.text = board.keyName
            if ((cacheStationPhotoList["27" + board.newStopBoardId] as ArrayList<StationPhoto>).size != 0) {
                textView.background = rootView.resources.getDrawable(R.drawable.bg_tag_blue)
                textView.setTextColor(rootView.resources.getColor(R.color.color_1A66FF))
                i++
            } else {
                textView.background = rootView.resources.getDrawable(R.drawable.bg_tag_gray)
                textView.setTextColor(rootView.resources.getColor(R.color.color_0A000000))
            }
            rootView.findViewById<FlexboxLayout>(R.id.fbl_1).addView(itemView)
        }
        station.saveLineNum = i
        lineMessage(station)
    }

    init {
        // Re-registers the holder when its view is reattached and unregisters it on detach, so
        // views scrolled away or recycled stop receiving notifications until they return.
        rootView1.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (::mPointTaskBase.isInitialized) LineObservable.getLineObervable().addObserver(this@TaskNewStationViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                LineObservable.getLineObervable().deleteObserver(this@TaskNewStationViewHolder)
            }
        })

        // The arguments 5 and true are identical for all six grids; only photoType and the backing
        // list differ between them.
        mZzzmzAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)
        mZzfmAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)
        mQtzmAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)
        mQtxxAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)
        dzzpAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)
        qrcodeAdapter = ShowPhotoAdapter(arrayListOf<StationPhoto>(), 5, true)

        mxLAdapter = PointTaskLineAdapter(CopyOnWriteArrayList())
        // The same photo-click listener is shared by the line adapter and all six photo grids,
        // which tell themselves apart through photoType.
        mxLAdapter.onClickListener = listener

        rootView1.findViewById<RecyclerView>(R.id.rv_xl).layoutManager = LinearLayoutManager(rootView1.context)
        rootView1.findViewById<RecyclerView>(R.id.rv_xl).adapter = mxLAdapter

        // Each photo grid shows four columns.
        rootView1.findViewById<RecyclerView>(R.id.rv_zzzmz).layoutManager = GridLayoutManager(rootView1.context, 4)
        rootView1.findViewById<RecyclerView>(R.id.rv_zzzmz).adapter = mZzzmzAdapter
        mZzzmzAdapter.setItemPhotoClickAdapterListener(listener)
        mZzzmzAdapter.photoType = 21
        rootView1.findViewById<RecyclerView>(R.id.rv_zzfmz).layoutManager = GridLayoutManager(rootView1.context, 4)
        rootView1.findViewById<RecyclerView>(R.id.rv_zzfmz).adapter = mZzfmAdapter
        mZzfmAdapter.setItemPhotoClickAdapterListener(listener)
        mZzfmAdapter.photoType = 22

        rootView1.findViewById<RecyclerView>(R.id.rv_qtzm).layoutManager = GridLayoutManager(rootView1.context, 4)
        rootView1.findViewById<RecyclerView>(R.id.rv_qtzm).adapter = mQtzmAdapter
        mQtzmAdapter.setItemPhotoClickAdapterListener(listener)
        mQtzmAdapter.photoType = 23

        rootView1.findViewById<RecyclerView>(R.id.rv_qtxx).layoutManager = GridLayoutManager(rootView1.context, 4)
        rootView1.findViewById<RecyclerView>(R.id.rv_qtxx).adapter = mQtxxAdapter
        mQtxxAdapter.setItemPhotoClickAdapterListener(listener)
        mQtxxAdapter.photoType = 24

        rootView.findViewById<RecyclerView>(R.id.rv_dzzp).layoutManager = GridLayoutManager(rootView.context, 4)
        rootView.findViewById<RecyclerView>(R.id.rv_dzzp).adapter = dzzpAdapter
        dzzpAdapter.setItemPhotoClickAdapterListener(listener)
        dzzpAdapter.photoType = 29

        rootView.findViewById<RecyclerView>(R.id.rv_qrcode1).layoutManager = GridLayoutManager(rootView.context, 4)
        rootView.findViewById<RecyclerView>(R.id.rv_qrcode1).adapter = qrcodeAdapter
        qrcodeAdapter.setItemPhotoClickAdapterListener(listener)
        qrcodeAdapter.photoType = 30
        //场景类型

        var contentView = View.inflate(rootView1.context, R.layout.popupwindow_list, null)
        var lvView = contentView.findViewById(R.id.rv_item) as RecyclerView
        lvView.layoutManager = LinearLayoutManager(rootView1.context)
        mTaskTypeAdapter = TaskTypeAdapter()
        lvView.adapter = mTaskTypeAdapter

        // Content is the popupwindow_list layout whose RecyclerView lists the scene types from
        // mTaskTypeAdapter.
        mTagPopupWindow = BasePopupWindow(rootView1.context, contentView, ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
        mTagPopupWindow.isFocusable = true
        mTagPopupWindow.animationStyle = -1
        mTagPopupWindow.update()

    }


    /**
     * Handles three kinds of argument. A StopBoard whose stationId matches this station may reset
     * line boardStatus and then redraws the tags. A value equal to the station's boardId only
     * redraws the tags. A Boolean shows or hides the save button. All view work is posted to the
     * main thread, so notifications may come from any thread.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (mPointTaskBase == null) {
            return
        }
        val currentStation = mPointTaskBase.pointGroup as? Station

        // The cast at 354 yields null for a non-Station group, which skips both tag branches but
        // still reaches the Boolean handling below.
        if (currentStation != null && arg is StopBoard) {
            val any1 = arg
            if (any1.stationId == currentStation.boardId) {
                // Status 0 is copied onto every cached StopBoard of this station. Entries whose
                // pointGroup is a String are skipped, and any other non-StopBoard group would fail
                // the cast at 365.
                if (any1.boardStatus == 0) {
                    if (cacheLineList["25" + currentStation.boardId] != null) {
                        // Iterating a CopyOnWriteArrayList walks a snapshot, so lines added
                        // meanwhile neither throw nor appear in this pass.
                        for (p in cacheLineList["25" + currentStation.boardId]!!) {
                            if (p.pointGroup is String) {
                                continue
                            }
                            val stopBoard = p.pointGroup as StopBoard
                            if (stopBoard.stationId == any1.stationId) {
                                stopBoard.boardStatus = 0
                            }
                        }
                    }

                }
                ThreadDispatcher.postMainThread {
                    tagInit(currentStation)
                }
            }
        } else if (currentStation != null && currentStation.boardId == arg) {
            ThreadDispatcher.postMainThread {
                tagInit(currentStation)
            }
        }

        // Posted for every notification, but it only changes anything when arg is a Boolean and
        // the button still reads "保存站桩". false shows the button and true hides it.
        ThreadDispatcher.postMainThread {
            if (rootView1.findViewById<AppCompatTextView>(R.id.tv_save1).text == "保存站桩") {
                if (arg is Boolean) {
                    if (!arg) {
                        rootView1.findViewById<AppCompatTextView>(R.id.tv_save1).visibility = View.VISIBLE
                    } else {
                        rootView1.findViewById<AppCompatTextView>(R.id.tv_save1).visibility = View.GONE
                    }
                }
            }
        }
    }
}
