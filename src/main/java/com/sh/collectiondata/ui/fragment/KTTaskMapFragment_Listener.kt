/*
 * Connects the task map fragment's controls and view-model streams to the query parameters kept by
 * mFragment, and reloads that fragment after each change. Map callbacks, adapter item clicks and
 * LiveData observers each call updateLogicParams and then reload(). mDescType and mBatchStr are
 * shared between the sort and batch listeners so that each can refuse the other's choice.
 * initListener must run after the view, the view model and all three adapters exist, because it
 * dereferences them with !!.
 */
package com.sh.collectiondata.ui.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.autonavi.floor.android.ui.toast.KxToast
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.PublicUtil
import com.sh.collectiondata.adapter.TaskBatchAdapter
import com.sh.collectiondata.adapter.TaskCityAdapter
import com.sh.collectiondata.adapter.TaskSortAdapter
import com.sh.collectiondata.bean.City
import com.sh.collectiondata.bean.IdName
import com.sh.collectiondata.ui.activity.task.BusFanDoTaskActivity
import com.sh.collectiondata.ui.activity.task.BuslineDoTaskActivityCopy
import com.sh.collectiondata.ui.widget.GJMapView
import com.sh.paipai.R

fun KTTaskMapFragment.initListener() {
    // The three menu bars send clicks to the fragment's own onClick, so the fragment must
    // implement View.OnClickListener.
    view!!.findViewById<LinearLayout>(R.id.ll_menu_city).setOnClickListener(this)

    view!!.findViewById<LinearLayout>(R.id.ll_menu_sort).setOnClickListener(this)

    view!!.findViewById<LinearLayout>(R.id.ll_menu_task).setOnClickListener(this)

    view!!.findViewById<GJMapView>(R.id.map_view).run {
        //设置刷新中心点监听回调
        setLocationRefreshListener(object : GJMapView.LocationRefreshListener {
            override fun locationRefresh(lng: LatLng?) {
                // When the map's center point is refreshed, the fragment reloads with whatever
                // parameters it already holds.
                mFragment?.reload()
            }
        })
        //设置点击定位按钮回调
        setClickLocationBtnListener(object : GJMapView.OnLocationBtnClickListener {
            override fun onLocationBtnClick() {
                // Does nothing until the map has a camera target; after that, the query point is
                // reset to the user's stored position rather than to the camera center.
                if (mAMap == null || mAMap!!.cameraPosition == null || mAMap!!.cameraPosition.target == null) return
                mFragment?.updateLogicParams("pointX", "" + ConApplication.getUserInfo().currentX)
                mFragment?.updateLogicParams("pointY", "" + ConApplication.getUserInfo().currentY)
            }
        })
    }

    mTaskMapViewModel.dismissLiveData.observe(this, Observer {
        // Assumes loadingDialog was created before any dismiss event is posted.
        loadingDialog!!.dismiss()
    })

    mTaskMapViewModel.goTaskLiveData.observe(this, Observer {
        // While show is true, the busline is parked in isMoveBusline and the top bar is clicked
        // programmatically, which runs the map-resize animation. Otherwise the line is traced at
        // once, and only a non-null value changes the task.
        if (show) {
            isMoveBusline = it
            view!!.findViewById<RelativeLayout>(R.id.rl_top).callOnClick()
        } else {
            mTaskMapViewModel.traceBusline(it)
            if (it != null) {
                changeTaskGo(it)
            }
        }

    })

    mTaskMapViewModel.cityListLiveData.observe(this, Observer {
        // An empty or null city list is ignored; otherwise only the first city's adcode starts the
        // task list and sets the city label.
        if (it != null && it.size > 0) {
            initTaskList(
                "" + ConApplication.getUserInfo().currentX,
                "" + ConApplication.getUserInfo().currentY,
                it[0].adcode
            )
            view!!.findViewById<TextView>(R.id.tv_city).text = it[0].name
            mTaskCityAdapter!!.setCityList(it)
            // Adds the cities to cityArrayList rather than replacing its contents.
            cityArrayList.addAll(it)
        }
    })

    mTaskMapViewModel.batchListLiveData.observe(this, Observer {
        // The emitted list replaces the adapter's batches, and the whole list is redrawn.
        mTaskBatchAdapter!!.setBatchList(it)
        mTaskBatchAdapter!!.notifyDataSetChanged()
    })

    mTaskMapViewModel.robTaskLiveData.observe(this, Observer {
        val hostActivity: Activity? = activity
        val intent: Intent
        // The isBusFans flag picks which task screen opens. Both get the grabbed task's taskMyId.
        if (ConApplication.getUserInfo().isBusFans) {
            intent = Intent(hostActivity, BusFanDoTaskActivity::class.java)
        } else {
            intent = Intent(hostActivity, BuslineDoTaskActivityCopy::class.java)
        }
        // The grabbed task must be non-null; its taskMyId goes to the new screen as "myId", and
        // then the map list reloads.
        intent.putExtra("myId", it!!.taskMyId)
        hostActivity!!.startActivity(intent)
        mFragment!!.reload()
    })

    view!!.findViewById<GJMapView>(R.id.map_view).setCameraChangeListener(object : GJMapView.OnCameraChangeListener {
        override fun onCameraChange(oldMapStatus: CameraPosition?, newMapStatus: CameraPosition?) {
            // Fires only when getDistance between the old and new camera targets is over 500 and
            // zoom is above 10. For example, a move of 800 at zoom 12 re-centers the query, while
            // the same move at zoom 10 does nothing.
            if (PublicUtil.getDistance(newMapStatus!!.target.longitude, newMapStatus.target.latitude,
                    oldMapStatus!!.target.longitude, oldMapStatus.target.latitude) > 500 && newMapStatus.zoom > 10) {
                mFragment!!.updateLogicParams("pointX", "" + newMapStatus.target.longitude)
                mFragment!!.updateLogicParams("pointY", "" + newMapStatus.target.latitude)
                mFragment!!.updateLogicParams("descType", "1")
                // Moving the map forces distance sort, and this also makes the batch listener
                // reject new batch picks.
                mDescType = "1"
                view!!.findViewById<TextView>(R.id.tv_sort).text = "距离排序"
                mFragment!!.reload()
            }
        }
    })

    mTaskCityAdapter!!.setOnClickItemListener(object : TaskCityAdapter.OnClickItemListener {
        override fun onItem(position: Int, view: View?) {
            if (mFragment == null) return
            val city: City = mTaskCityAdapter!!.cityList[position] as City
            // Picking a city sets its adcode but takes the query point from the user's position,
            // not the camera.
            mFragment!!.updateLogicParams("adcode", city.adcode)
            mFragment!!.updateLogicParams("pointX", "" + ConApplication.getUserInfo().currentX)
            mFragment!!.updateLogicParams("pointY", "" + ConApplication.getUserInfo().currentY)
            this@initListener.view!!.findViewById<TextView>(R.id.tv_city).text = city.name
            mFragment!!.reload()
            mCityPopupWindow!!.dismiss()
            // Setting alpha back to 1.0 undoes the dimming of the background behind the popup.
            bgAlpha(activity as Context, 1.0f)
        }

    })
    mTaskSortAdapter!!.setOnClickItemListener(object : TaskSortAdapter.OnClickItemListener {
        override fun onItem(position: Int, view: View?) {
            if (mFragment == null) return
            val name = mTaskSortAdapter!!.sortList[position] as IdName
            // Distance sort (id 1) is allowed only when no batch is chosen. With mBatchStr "3,5"
            // and id 1, a toast is shown, the popup closes and no parameter changes; any other id
            // is applied.
            if (mBatchStr.equals("") || name.id != 1) {
                mDescType = "" + name.id
                mFragment!!.updateLogicParams("descType", "" + name.id)
                mFragment!!.updateLogicParams("pointX", "" + ConApplication.getUserInfo().currentX)
                mFragment!!.updateLogicParams("pointY", "" + ConApplication.getUserInfo().currentY)
                this@initListener.view!!.findViewById<TextView>(R.id.tv_sort).text = name.name
                mFragment!!.reload()
                mSortPopupWindow!!.dismiss()
            } else {
                KxToast.showShort("选择批次后不支持按距离排序")
                mSortPopupWindow!!.dismiss()
            }
        }

    })
    mTaskBatchAdapter!!.setOnClickItemListener(object : TaskBatchAdapter.OnClickItemListener {
        override fun onItem(position: Int, view: View?) {
            if (mFragment == null) return
            // This is the reverse rule: while descType is "1", batch taps are rejected before any
            // selection state changes.
            if (mDescType == "1") {
                KxToast.showShort("选择距离排序不能选择批次")
                return
            }
            // Each tap flips the chosen state of that batch.
            if (mTaskBatchAdapter!!.batchList.get(position).isChoose) {
                mTaskBatchAdapter!!.batchList.get(position).isChoose = false
            } else {
                mTaskBatchAdapter!!.batchList.get(position).isChoose = true
            }
            var sb: StringBuilder = StringBuilder("")
            // Rebuilds the full selection on every tap. If the batches with batchSeq 3 and 7 are
            // chosen, the result is "3,7"; if none are chosen, it is "", which lets distance sort
            // be picked again.
            for (i in 0 until mTaskBatchAdapter!!.batchList.size) {
                if (mTaskBatchAdapter!!.batchList.get(i).isChoose) {
                    if (sb.toString() == "") {
                        sb.append(mTaskBatchAdapter!!.batchList.get(i).batchSeq)
                    } else {
                        sb.append(",").append(mTaskBatchAdapter!!.batchList.get(i).batchSeq)
                    }
                }
            }
            mBatchStr = sb.toString()
            mFragment!!.updateLogicParams("batchSeqs", mBatchStr)
            mFragment!!.reload()
            mTaskBatchAdapter!!.notifyDataSetChanged()
        }

    })

    mTaskMapViewModel.choseTaskLineLiveData.observe(this, Observer {
        // Stores the emitted flag; a null emission would throw here.
        isChose = it!!
    })
    val rl_top = view!!.findViewById<RelativeLayout>(R.id.rl_top)
    rl_top.setOnClickListener(object : View.OnClickListener {

        override fun onClick(v: View?) {
            val r = Rect()
            activity!!.window.decorView.getWindowVisibleDisplayFrame(r)
            var screenHeight: Int = r.height()
            // The map animates toward the bottom of cl_bottom minus 208dp when batches exist, and
            // minus 48dp otherwise. For example, with a bottom of 1800px and a density of 3, the
            // 208dp case gives 1800 − 624 = 1176px.
            if (mTaskBatchAdapter != null && mTaskBatchAdapter!!.batchList.size > 0) {
                performAnim2(
                    view!!.findViewById(R.id.map_view),
                    view!!.findViewById<ConstraintLayout>(R.id.cl_bottom).bottom - PublicUtil.dip2px(
                        activity,
                        208F
                    )
                )
            } else {
                performAnim2(
                    view!!.findViewById(R.id.map_view),
                    view!!.findViewById<ConstraintLayout>(R.id.cl_bottom).bottom - PublicUtil.dip2px(
                        activity,
                        48F
                    )
                )
            }
        }
    })

}
