/*
 * Shows one bus-line collection task: a map with the recorded route, the stations and the trace
 * points, and a list of stations below it whose rows open a start, cross or end page fragment.
 * initData loads the task by the "myId" extra and fills the header. It then calls initStation,
 * which reloads stations from the database, refreshes the counter and list, and redraws the map
 * through drawMarkers on a worker thread. While the task status is 0, a Timer polls the newest
 * trace point every five seconds and adds it to the map. Closing fragments, returning from the
 * edit screen and changes to the station list all go back through initData or initStation so that
 * the screen matches the database.
 */
package com.sh.collectiondata.ui.activity.busline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.autonavi.collection.location.Point
import com.autonavi.collection.location.TraceUtil
import com.autonavi.collection.newtrace.PointDao
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.ExecutorsWork
import com.autonavi.paipai.common.utils.LocationUtils
import com.autonavi.paipai.common.utils.PublicUtil
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.BusLineTrackDBManager
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.adapter.BusLineStationAdapter
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineCrossPageFragment
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineEndPageFragment
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineStartPageFragment
import com.sh.collectiondata.ui.activity.common.NewBaseActivity
import com.sh.collectiondata.ui.widget.GJMapView
import com.sh.collectiondata.ui.widget.ScrollRecyclerView
import com.sh.collectiondata.ui.widget.ScrollRelativeLayout
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Most views are found in onCreate and stored in lateinit fields, so every method below assumes
 * onCreate has already run.
 */
class BusLineActivity : NewBaseActivity() {

    /**
     * Task loaded from the database by the "myId" intent extra. Other classes can read it, but
     * only initData sets it, and it is reloaded each time initData runs.
     */
    var busLineTaskVO: BusLineTaskVO? = null
        private set
    private lateinit var mGJMapView: GJMapView
    /**
     * Station whose page fragment is open. setCurrentStation sets it, and removeAllFragment clears
     * it to null.
     */
    var currentStation: BusLineTaskVO.BusLineTaskStationBO? = null
        private set
    /**
     * Last map zoom seen by the camera listener. It starts at 0, below the 15 threshold, so the
     * first draw shows station icons without names.
     */
    private var currentZoom: Float = 0.toFloat()
    private lateinit var rl_details: ScrollRelativeLayout

    private lateinit var rv: ScrollRecyclerView
    private lateinit var tv_close_not_station: TextView
    /**
     * Newest trace point already drawn by addPoint, kept so the same position is not marked twice.
     */
    private var lastPoint: Point? = null
    /**
     * Directory of the task's trace points. It stays null until the first drawMarkers run assigns
     * it, and until then it acts as a flag: the camera is fitted to the route, and initData may
     * start the polling timer.
     */
    private var baseFilePath: String? = null

    private lateinit var busLineCtrl: BusLineCtrl


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_busline)
        busLineCtrl = BusLineCtrl()
        rl_details = findViewById(R.id.rl_details)
        mGJMapView = findViewById(R.id.map_view)
        mGJMapView.onCreate(savedInstanceState)
        mGJMapView.setMoveToLocation(false)
        mGJMapView.registeLocationSubject(ConApplication.locationSubject)
        rv = findViewById(R.id.rv)
        tv_close_not_station = findViewById(R.id.tv_close_not_station)
        // The tag holds the station filter, 0 to show all stations and 1 to hide stations with
        // currentType 0. It must be an Int before setList casts it.
        if (tv_close_not_station!!.tag == null) {
            tv_close_not_station!!.tag = 0
        }
        mGJMapView.setCameraChangeListener(object : GJMapView.OnCameraChangeListener {

            override fun onCameraChange(
                cameraPosition: CameraPosition,
                cameraPosition1: CameraPosition
            ) {
                // Markers are redrawn only when the zoom crosses 15. For example, going from 14.5
                // to 15.2 redraws with station names, and going from 15.2 to 14.8 redraws icons
                // only. Zoom changes that stay on one side of 15 draw nothing.
                if (currentZoom >= 15 && cameraPosition1.zoom < 15) {//缩放级别 15 起显示站名
                    drawMarkers(false)
                }
                if (currentZoom < 15 && cameraPosition1.zoom >= 15) {
                    drawMarkers(true)
                }
                currentZoom = cameraPosition1.zoom
            }
        })
        tv_close_not_station!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the filter between 0 and 1, then rebuilds the list from the stations
                // already in memory without a database query.
                val type = tv_close_not_station.getTag() as Int
                if (type == 0) {
                    tv_close_not_station.setTag(1)
                } else {
                    tv_close_not_station.setTag(0)
                }
                if (busLineTaskVO != null) {
                    setList(busLineTaskVO!!.stations)
                }
            }
        })
        rv.setLayoutManager(LinearLayoutManager(this))
        // The adapter reports a station and an action code. 0 opens the station's page. 1 and 2
        // insert a station before or after it. 3 deletes it. After each change initStation reloads
        // the stations from the database so the list, the counter and the map show the result.
        rv.setAdapter(BusLineStationAdapter { station, i ->
            if (busLineTaskVO == null) {
                return@BusLineStationAdapter
            }
            when (i) {
                0 -> itemClick(station)
                1 -> {
                    busLineCtrl.beforeAdd(station, busLineTaskVO!!)
                    initStation()
                }
                2 -> {
                    busLineCtrl.afterAdd(station, busLineTaskVO!!)
                    initStation()
                }
                3 -> {
                    busLineCtrl.delete(station, busLineTaskVO!!)
                    initStation()
                }
            }
        })

        // Posted so it runs after layout, when rl_details has a real height. The map then takes
        // half of that height, and the scroll container is told which view sits on top.
        mGJMapView.post(object : Runnable {
            override fun run() {
                rl_details.setTopView(mGJMapView, rl_details.getHeight())
                val layoutParams = mGJMapView.getLayoutParams()
                layoutParams.height = rl_details.getHeight() / 2
                mGJMapView.setLayoutParams(layoutParams)
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_edit_line).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //开始编辑线路
                val intent = Intent(
                    this@BusLineActivity,
                    BusLineDetailsActivity::class.java
                )
                // Request code 1000 is what onActivityResult checks to reload the task when the
                // edit screen returns.
                intent.putExtra("myId", busLineTaskVO?.taskMyId)
                startActivityForResult(intent, 1000)

            }
        })
        val intentFilter = IntentFilter()
        // Any broadcast with this action closes the screen through broadcastReceiver.
        intentFilter.addAction("com.paipai.taskFinish")
        registerReceiver(broadcastReceiver, intentFilter)
        initData()

    }

    /**
     * Loads the task, sets the trace path, fills the title and price line, colours the timetable
     * and fare labels, may start polling, loads the stations, and scrolls the list. If no task
     * exists it shows a toast and finishes. It runs again after closing fragments and after the
     * edit screen returns, so every step must be safe to repeat.
     */
    private fun initData() {
        busLineTaskVO =
            BusLine1DBManager.queryBusLine(getIntent().getStringExtra("myId")!!)
        if (busLineTaskVO == null) {
            CommonToast.showShortToast("任务不存在")
            finish()
            return
        }
        if (busLineTaskVO != null) {
            // Points the trace recorder at this task's own path, built from the task and the
            // current user, before any recording starts.
            TraceUtil.setTracePath(
                applicationContext,
                CollectionDataPublicUtil.getTracePath(
                    busLineTaskVO,
                    ConApplication.getUserInfo()
                )
            )
            // An empty lineId marks a newly added line. Its title falls back to a fixed text when
            // it also has no lineName.
            if (TextUtils.isEmpty(busLineTaskVO!!.lineId)) {
                findViewById<TextView>(R.id.tv_title).setText(busLineTaskVO!!.lineName)
                if (TextUtils.isEmpty(busLineTaskVO!!.lineName)) {
                    findViewById<TextView>(R.id.tv_title).setText("新增线路")
                }
                // Price and addPrice are added as BigDecimal built from their string forms, so the
                // sum is exact. For example, 1.1 + 2.2 shows as 3.3, not 3.3000000000000003.
                findViewById<TextView>(R.id.tv_mess).setText(
                    "新增线路 预计金额" + BigDecimal(busLineTaskVO!!.price.toString()).add(
                        BigDecimal(
                            busLineTaskVO!!.addPrice.toString()
                        )
                    ) + "元"
                )

            } else {
                findViewById<TextView>(R.id.tv_title).setText(
                    busLineTaskVO!!.lineKeyName + "(" + busLineTaskVO!!.firstStation + "--"
                            + busLineTaskVO!!.lastStation + ")"
                )
                // isWhole 0 is a section task and shows frontStation--terminalStation. Any other
                // value is a whole-route task and shows only lastStation.
                if (busLineTaskVO!!.isWhole == 0) {
                    findViewById<TextView>(R.id.tv_mess).setText(
                        "区间任务 " + busLineTaskVO!!.frontStation + "--"
                                + busLineTaskVO!!.terminalStation + " 预计金额："
                                + BigDecimal(busLineTaskVO!!.price.toString()).add(
                            BigDecimal(
                                busLineTaskVO!!.addPrice.toString()
                            )
                        ) + "元"
                    )

                } else {

                    findViewById<TextView>(R.id.tv_mess).setText(
                        "全程任务 开往" + busLineTaskVO!!.lastStation + " 预计金额："
                                + BigDecimal(busLineTaskVO!!.price.toString()).add(
                            BigDecimal(
                                busLineTaskVO!!.addPrice.toString()
                            )
                        ) + "元"
                    )
                }

            }
            // Any task status other than 0 changes the edit button's label to the viewing text.
            if (busLineTaskVO!!.task_status != 0) {
                findViewById<TextView>(R.id.tv_edit_line).setText("查看线路")
            }
            // The timetable label turns green if timeStatus is 1 or if at least one type-100 photo
            // is stored for the task. The fare label below follows the same rule with fareStatus
            // and type 101.
            if (busLineTaskVO!!.timeStatus == 1) {
                findViewById<TextView>(R.id.tv1).setTextColor(resources.getColor(R.color.green_75CD55))
            } else {
                // 100：线路时刻照片
                val resumePhotoVOs = PhotoDB.getInstance().getPicsByMyIdAndType(
                    busLineTaskVO!!.taskMyId, 100
                )
                if (!resumePhotoVOs.isEmpty()) {
                    findViewById<TextView>(R.id.tv1)
                        .setTextColor(resources.getColor(R.color.green_75CD55))
                }
            }
            if (busLineTaskVO!!.fareStatus == 1) {
                findViewById<TextView>(R.id.tv2).setTextColor(resources.getColor(R.color.green_75CD55))
            } else {
                // 101：线路票价照片
                val resumePhotoVOs = PhotoDB.getInstance().getPicsByMyIdAndType(
                    busLineTaskVO!!.taskMyId, 101
                )

                if (!resumePhotoVOs.isEmpty()) {
                    findViewById<TextView>(R.id.tv2)
                        .setTextColor(resources.getColor(R.color.green_75CD55))
                }
            }
            // The TimerTask is scheduled at most once, because initData runs many times and a Java
            // TimerTask that has already been scheduled cannot be scheduled again. Polling starts
            // only for tasks with status 0, with a first run after five seconds and then every
            // five seconds.
            if (!taskScheduled && baseFilePath == null && busLineTaskVO!!.task_status == 0) {
                taskScheduled = true
                timer.schedule(task, 5000, 5000)
            }
            initStation()
            // Scrolls to the last station with collectStatus 1. For example, with statuses [2, 1,
            // 0, 1] it picks index 3, and with no station at 1 it stays at index 0.
            var selectIndex = 0
            for ((index, station) in busLineTaskVO!!.stations.withIndex()) {
                if (station.collectStatus == 1) {
                    selectIndex = index
                }
            }
            (rv.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(
                selectIndex,
                0
            )

        }


    }

    /**
     * Hides the keyboard, reloads the task with initData, removes every fragment at once with
     * commitNow, and clears currentStation. Callers that need a current station must set it after
     * calling this.
     */
    fun removeAllFragment() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            window.decorView.windowToken, 0
        )
        initData()
        for (fragment in supportFragmentManager.fragments) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.boxing_fade_in, R.anim.boxing_fade_out)
                .remove(fragment)
                .commitNowAllowingStateLoss()
        }
        currentStation = null
    }

    /**
     * Unlike itemClick, this first closes all open pages, so only one station page is left.
     * setCurrentStation comes after removeAllFragment because removeAllFragment resets
     * currentStation to null.
     */
    fun startFragment(station: BusLineTaskVO.BusLineTaskStationBO) {
        removeAllFragment()
        setCurrentStation(station.taskStationId)
        // For a currentType other than 1, 2 or 3, a plain empty Fragment is added.
        var fragment: Fragment = Fragment()
        when (station.currentType) {
            1 -> {
                fragment = BusLineStartPageFragment()
            }
            2 -> {
                fragment = BusLineCrossPageFragment()
            }
            3 -> {
                fragment = BusLineEndPageFragment()
            }

        }
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.boxing_fade_in, R.anim.boxing_fade_out)
            .add(R.id.rl_fragment, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            initData()

        }
    }

    /**
     * Takes the last station whose taskStationId matches. If none matches, currentStation keeps
     * its previous value.
     */
    private fun setCurrentStation(station: String) {
        if (busLineTaskVO != null) {
            for (bo in busLineTaskVO!!.stations) {
                if (bo.taskStationId == station) {
                    currentStation = bo
                }
            }
        }

    }


    /**
     * Opens a station's page on top of any fragment already added, without clearing the others
     * first.
     */
    private fun itemClick(station: BusLineTaskVO.BusLineTaskStationBO) {
        setCurrentStation(station.taskStationId)
        var fragment: Fragment = Fragment()
        when (station.currentType) {
            1 -> {
                fragment = BusLineStartPageFragment()
            }
            2 -> {
                fragment = BusLineCrossPageFragment()
            }
            3 -> {
                fragment = BusLineEndPageFragment()
            }

        }
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.boxing_fade_in, R.anim.boxing_fade_out)
            .add(R.id.rl_fragment, fragment)
            .commitNowAllowingStateLoss()

    }


    /**
     * Reloads the station list from the database, counts the stations, sets the counter and the
     * visibility of the filter button, rebuilds the list, and redraws the map at the current zoom.
     */
    private fun initStation() {
        if (this.busLineTaskVO != null) {
            busLineTaskVO!!.stations = StationDBManager.queryStationList(
                busLineTaskVO!!.taskMyId
            )
            // collectNum counts every station with collectStatus 2, of any type, and numStation
            // counts stations whose currentType is not 0. For example, types [0, 1, 2, 3] with
            // statuses [2, 2, 0, 1] show "站点 2/3".
            var collectNum = 0
            var numStation = 0
            var noStation = 0
            for (station in busLineTaskVO!!.stations) {
                if (station.currentType != 0) {
                    numStation++
                }
                if (station.collectStatus == 2) {
                    collectNum++
                }
                if (station.currentType == 0) {
                    noStation++
                }
                // Trace recording is switched on when the start station (type 1) is collected and
                // the task status is still 0.
                if (station.currentType == 1 && station.collectStatus == 2 && busLineTaskVO!!.task_status == 0) {
                    LocationUtils.getInstance().setRecord(true, "")
                }
            }
            findViewById<TextView>(R.id.tv_station_num).setText("站点 $collectNum/$numStation")
            // The filter button is hidden when every station has a non-zero currentType, since
            // there is nothing to hide.
            if (noStation == 0) {
                tv_close_not_station.setVisibility(View.INVISIBLE)
            } else {
                tv_close_not_station.setVisibility(View.VISIBLE)
            }
            setList(busLineTaskVO!!.stations)
            if (currentZoom >= 15) {
                drawMarkers(true)
            } else {
                drawMarkers(false)
            }


        }
    }

    /**
     * The timer thread runs addPoint until onDestroy cancels it.
     */
    private val timer = Timer()
    private var taskScheduled = false
    private val task = object : TimerTask() {
        override fun run() {
            addPoint();
        }
    }

    //定时把最新的轨迹点画到地图上
    private fun addPoint() {

        // Does nothing unless recording is on, as set by initStation.
        if (LocationUtils.getInstance().isRecord()) {
            val point = PointDao.getNewestPoint(this@BusLineActivity, baseFilePath)
            if (point != null) {
                // Both coordinates must differ from lastPoint. While lastPoint is null, each
                // comparison against null is true, so the first point found is always drawn.
                if (point.longitude != lastPoint?.longitude && point.latitude != lastPoint?.latitude) {
                    mGJMapView.getMap().addMarker(
                        MarkerOptions().position(LatLng(point.latitude, point.longitude))
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.track))
                    )
                    lastPoint = point
                }
            }
        }


    }


    /**
     * With tag 0 the list gets every station. With tag 1 only stations with a non-zero currentType
     * are kept. The button text always names the opposite action.
     */
    private fun setList(stations: List<BusLineTaskVO.BusLineTaskStationBO>) {
        val list = ArrayList<BusLineTaskVO.BusLineTaskStationBO>()
        val type = tv_close_not_station.getTag() as Int
        if (type == 0) {//显示全部站点
            tv_close_not_station.setText("收起非任务站点")
            list.addAll(stations)
        } else {
            tv_close_not_station.setText("展开非任务站点")
            for (bo in stations) {
                if (bo.currentType != 0) {
                    list.add(bo)

                }
            }
        }
        (rv.getAdapter() as BusLineStationAdapter).setList(list)
    }

    /**
     * Marker positions use y as latitude and x as longitude. Type-0 stations use the station_out
     * icon. Other stations pick an icon by collectStatus: 0 un_collect, 1 collecting, 2 collected,
     * and any other value un_collect.
     */
    private fun createMarker(
        isShowText: Boolean = false,
        busLineTaskStationBO: BusLineTaskVO.BusLineTaskStationBO
    ): MarkerOptions {
        // With names shown, the marker is a TextView with the icon above the name, anchored at 0.2
        // of its height so the map point falls on the icon rather than the centre of the text.
        if (isShowText) {
            val textView = TextView(this)
            if (busLineTaskStationBO.currentType == 0) {
                val drawable = resources.getDrawable(R.drawable.station_out);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            } else {
                val drawable: Drawable
                when (busLineTaskStationBO.collectStatus) {
                    0 -> {
                        drawable = resources.getDrawable(R.drawable.un_collect);
                    }
                    1 -> {
                        drawable = resources.getDrawable(R.drawable.collecting);
                    }
                    2 -> {
                        drawable = resources.getDrawable(R.drawable.collected);
                    }
                    else -> {
                        drawable = resources.getDrawable(R.drawable.un_collect);
                    }

                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }

            textView.setGravity(Gravity.CENTER)
            textView.setText(busLineTaskStationBO.stationName)
            return MarkerOptions().position(
                LatLng(
                    busLineTaskStationBO.y,
                    busLineTaskStationBO.x
                )
            )
                .anchor(0.5f, 0.2f)
                .icon(BitmapDescriptorFactory.fromView(textView));
        } else {
            if (busLineTaskStationBO.currentType == 0) {
                return MarkerOptions().position(
                    LatLng(
                        busLineTaskStationBO.y,
                        busLineTaskStationBO.x
                    )
                )
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_out));
            } else {
                val res: Int
                when (busLineTaskStationBO.collectStatus) {
                    0 -> {
                        res = R.drawable.un_collect;
                    }
                    1 -> {
                        res = R.drawable.collecting;
                    }
                    2 -> {
                        res = R.drawable.collected;
                    }
                    else -> {
                        res = R.drawable.un_collect;
                    }

                }
                return MarkerOptions().position(
                    LatLng(
                        busLineTaskStationBO.y,
                        busLineTaskStationBO.x
                    )
                )
                    .anchor(0.5f, 0.5f)
                    .icon(
                        BitmapDescriptorFactory.fromResource(res)
                    );
            }

        }


    }

    //绘制线路轨迹、站点和已记录的轨迹点
    private fun drawMarkers(isShowText: Boolean = false) {
        // Runs on a pool thread. It clears the markers, then draws the stored route: all route
        // points as a grey line, with type-0 points as a textured line on top. After that it draws
        // the station markers, then every saved trace point.
        ExecutorsWork.pool.submit(object : Runnable {
            override fun run() {
                if (busLineTaskVO != null) {
                    mGJMapView.clearMarker(true)
                    val trackPointBOList =
                        BusLineTrackDBManager.queryTrackList(busLineTaskVO!!.taskMyId)
                    val polylineOptions2 = ArrayList<LatLng>()
                    val polylineOptions1 = ArrayList<LatLng>()
                    val builder = LatLngBounds.Builder()

                    for (bo in trackPointBOList) {
                        val latLng = LatLng(bo.y, bo.x)
                        if (bo.type == 0) {
                            polylineOptions1.add(latLng)
                        }
                        polylineOptions2.add(latLng)
                        builder.include(latLng)
                    }
                    // The camera is fitted to the route, with 100 px of padding, only while
                    // baseFilePath is still null, that is, on the first draw. Later redraws keep
                    // the user's view.
                    if (baseFilePath == null) {
                        mGJMapView.getMap()
                            .moveCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    builder.build(),
                                    100
                                )
                            )
                    }
                    mGJMapView.getMap()
                        .addPolyline(createPolylineOptions(polylineOptions2, 1))
                    mGJMapView.getMap()
                        .addPolyline(createPolylineOptions(polylineOptions1, 0))
                    for (bo in busLineTaskVO!!.stations) {
                        mGJMapView.getMap().addMarker(createMarker(isShowText, bo))
                    }
                    // Assigning the path here also stops later fits of the camera to the route.
                    baseFilePath =
                        CollectionDataPublicUtil.getBuslineTaskPath(busLineTaskVO)
                    var pointInquiry = PointDao.getPointListByPage(
                        this@BusLineActivity,
                        baseFilePath,
                        0L,
                        0L,
                        1,
                        50
                    )

                    // Reads trace points 50 per page, starting with page 1. ++i asks for pages 2,
                    // 3 and so on, and the loop stops at the first empty page.
                    var i = 1
                    while (!pointInquiry.isEmpty()) {
                        for (point in pointInquiry) {
                            mGJMapView.getMap().addMarker(
                                MarkerOptions().position(
                                    LatLng(
                                        point.latitude,
                                        point.longitude
                                    )
                                ).anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.track))
                            )

                        }
                        pointInquiry = PointDao.getPointListByPage(
                            this@BusLineActivity,
                            baseFilePath,
                            0L,
                            0L,
                            ++i,
                            50

                        )
                    }

                }
            }


        })


    }


    private fun createPolylineOptions(latLngs: List<LatLng>, type: Int): PolylineOptions {
        val polylineOptions = PolylineOptions()
        polylineOptions.addAll(latLngs)
        polylineOptions.width(15f)
        if (type == 0) {
            polylineOptions.width(PublicUtil.dip2px(this, 15f).toFloat())
            polylineOptions.setUseTexture(true)
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_tip_white))
        } else {
            polylineOptions.color(resources.getColor(R.color.bg_gray_write))
        }
        return polylineOptions
    }

    /**
     * Handles the "com.paipai.taskFinish" broadcast registered in onCreate by closing the screen.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()

        }
    }

    /**
     * Cancels the polling timer, unregisters the receiver and turns trace recording off.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGJMapView.onDestroy()
        timer.cancel()
        unregisterReceiver(broadcastReceiver)
        LocationUtils.getInstance().setRecord(false, "")
    }

    /**
     * Back first closes any open station pages through removeAllFragment. Only when no fragment is
     * left does it leave the screen.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.fragments.size > 0) {
            removeAllFragment()
        } else {
            super.onBackPressed()
        }
    }


}
