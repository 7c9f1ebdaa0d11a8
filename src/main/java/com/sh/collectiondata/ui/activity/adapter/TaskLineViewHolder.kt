/*
 * Binds one bus line row of a point task: line name, end stops, next stop, a photo grid filled
 * from cacheStationPhotoList, and a no-line toggle. Rows whose taskLineId is -1 show a remove
 * button that calls the callback given to setDate, while other rows show the toggle instead.
 * Toggling writes isCollect on the StopBoard, then sends the board to LogicRouter asynchronously
 * and to LineObservable; turning it on needs a confirmation dialog first.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.content.DialogInterface
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.prinefen.router.logic.LogicRouter
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.paipai.R

class TaskLineViewHolder(rootView: View, val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener?) : PointTaskLineAdapter.BaseViewHolder(rootView) {
    /**
     * One photo adapter per holder, reused across binds; setDate replaces its list through
     * refreshList and resets its data and type each time.
     */
    var mImageAdapter = ShowPhotoAdapter(mutableListOf<StationPhoto>(), 5, true)

    init {

        rootView.findViewById<RecyclerView>(R.id.rv_line).apply {
            layoutManager = GridLayoutManager(rootView.context, 3)

        }
        // The grid has three columns and shows photos from mImageAdapter; photo taps go to the
        // listener given to the constructor, which may be null.
        rootView.findViewById<RecyclerView>(R.id.rv_line).adapter = mImageAdapter

        mImageAdapter.setItemPhotoClickAdapterListener(listener)
        mImageAdapter.setPhotoType(21)

    }


    /**
     * Expects pointGroup to be a StopBoard, otherwise the cast throws; the listener is wired only
     * for rows with taskLineId -1.
     */
    fun setDate(pointTaskBase: PointTaskBase, listener: (StopBoard) -> Unit) {
        val stopBoard = pointTaskBase.pointGroup as StopBoard


        rootView.findViewById<AppCompatTextView>(R.id.tv_line_name).
                setText(stopBoard.keyName)
        rootView.findViewById<AppCompatTextView>(R.id.tv_start_station).text = stopBoard.firstStopName
        rootView.findViewById<AppCompatTextView>(R.id.tv_end_station).text = stopBoard.lastStopName
        var nextStopName = ""
        // An empty or null next stop leaves the label blank rather than showing the prefix alone.
        if (!TextUtils.isEmpty(stopBoard.nextStopName)) {
            nextStopName = "下一站：${stopBoard.nextStopName}"
        }
        rootView.findViewById<AppCompatTextView>(R.id.tv_next_station).text = nextStopName
        // Cache keys are "27" plus an id as text: taskLineId 12 looks up "2712", while a row with
        // taskLineId -1 uses its newStopBoardId instead.
        if (stopBoard.taskLineId == -1) {
            mImageAdapter.refreshList(cacheStationPhotoList.get("27"+stopBoard.newStopBoardId))
        } else {
            mImageAdapter.refreshList(cacheStationPhotoList.get("27"+stopBoard.taskLineId))
        }
        mImageAdapter.setData(stopBoard)
        mImageAdapter.setPhotoType(27)
        mImageAdapter.notifyDataSetChanged()

        if (stopBoard.taskLineId == -1) {
            rootView.findViewById<AppCompatButton>(R.id.cb_no_line).visibility=View.GONE
            rootView.findViewById<AppCompatTextView>(R.id.tv_no_line).visibility=View.GONE
            rootView.findViewById<ImageButton>(R.id.ib_remove).visibility=View.VISIBLE
            rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {
                listener(stopBoard)
            }

        }else{
            rootView.findViewById<AppCompatButton>(R.id.cb_no_line).visibility=View.VISIBLE
            rootView.findViewById<AppCompatTextView>(R.id.tv_no_line).visibility=View.VISIBLE
            rootView.findViewById<ImageButton>(R.id.ib_remove).visibility=View.GONE
            // Held views are recycled, so the remove button gets an empty handler here to drop one
            // left by an earlier bind of a removable row.
            rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {

            }
        }

        var mustColl = stopBoard.mustColl
        // parseBoolean yields true only for "true" in any letter case; null or other text hides
        // the star.
        if (java.lang.Boolean.parseBoolean(mustColl)) {
            rootView.findViewById<AppCompatTextView>(R.id.tv_star).text = "*"
        } else {
            rootView.findViewById<AppCompatTextView>(R.id.tv_star).text = ""
        }
        // A -1 value is stored back as 0 on the bean, so from then on the row reads as not marked.
        if (stopBoard.isCollect == -1) {
            stopBoard.isCollect = 0
        }
        // noLine is captured and changed by the click handler below, so it tracks the toggle state
        // between clicks for this bind only.
        var noLine = stopBoard.isCollect!=0
        if (noLine) {
            rootView.findViewById<AppCompatButton>(R.id.cb_no_line).background = rootView.resources.getDrawable(R.drawable.point_check)
        } else {
            rootView.findViewById<AppCompatButton>(R.id.cb_no_line).background = rootView.resources.getDrawable(R.drawable.point_uncheck)
        }
        if (!noLine) {
            rootView.findViewById<RecyclerView>(R.id.rv_line).visibility = View.VISIBLE
        } else {
            rootView.findViewById<RecyclerView>(R.id.rv_line).visibility = View.GONE
        }
        rootView.findViewById<AppCompatButton>(R.id.cb_no_line).onClick {
            // Unchecking applies at once with no dialog; checking goes through the confirmation
            // dialog.
            if (noLine) {

                noLine = false
                rootView.findViewById<AppCompatButton>(R.id.cb_no_line).background = rootView.resources.getDrawable(R.drawable.point_uncheck)
                rootView.findViewById<RecyclerView>(R.id.rv_line).visibility = View.VISIBLE
                stopBoard.isCollect = 0
                rootView.findViewById<AppCompatTextView>(R.id.tv_no_line).text = "该站桩无此线路"
                rootView.findViewById<AppCompatButton>(R.id.cb_no_line).background = rootView.resources.getDrawable(R.drawable.point_uncheck)
                val map = HashMap<String, Any>()
                map.put("stopBoard", stopBoard)
                LogicRouter.asynExecute<String>("点采任务.线路.更新数据", map);
                LineObservable.getLineObervable().postLineChange(stopBoard)

            } else {
                CustomDialog.createCustomPointDialog(rootView.context
                        , "此处无线路确认", "是否确认该站桩已经没有该线路。",
                        View.OnClickListener { submit ->
                            noLine = !noLine
                            if (noLine) {
                                rootView.findViewById<AppCompatButton>(R.id.cb_no_line).background = rootView.resources.getDrawable(R.drawable.point_check)
                                stopBoard.isCollect = 1
                                rootView.findViewById<RecyclerView>(R.id.rv_line).visibility = View.GONE;
                                rootView.findViewById<AppCompatTextView>(R.id.tv_no_line).text = "该站仍有此线路"
                            }
                            // Same router call and observer notice as the uncheck branch, so both
                            // directions send the changed board the same way.
                            val map = HashMap<String, Any>()
                            map.put("stopBoard", stopBoard)
                            LogicRouter.asynExecute<String>("点采任务.线路.更新数据", map);
                            LineObservable.getLineObervable().postLineChange(stopBoard)
                        }, "确认",
                        View.OnClickListener { cancle -> }, "返回", true,
                        DialogInterface.OnCancelListener { di -> di.dismiss() }).show()

            }

        }
    }

}
