/*
 * Binds one "new line" entry of the task list, backed by a StopBoard, to three text fields (line
 * name, first stop, last stop), a photo grid and remove/save buttons. One text watcher is shared
 * by the three fields: each focus listener attaches it to the field that gains focus and sets the
 * captured type, so edits go to the matching StopBoard property. Typing a line name filters lines
 * from cacheLineList into a suggestion list, and a "click" message from LineObservable hides that
 * list. Photos come from cacheStationPhotoList under "27" plus newStopBoardId, and save runs
 * ordered checks before passing the StopBoard to the caller.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.autonavi.floor.android.ui.toast.KxToast
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StationPhoto
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.ui.activity.cache.cacheLineList
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.collectiondata.ui.activity.reconstitution.PointGeneralTextWarcher
import com.sh.paipai.R
import java.util.Observable
import java.util.Observer

/**
 * 新增线路ViewHolder
 */
class TaskNewLineViewHolder(rootView: View, val listener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener?) : PointTaskLineAdapter.BaseViewHolder(rootView) {
    /**
     * Created once per holder with an empty list and reused across binds; setDate swaps in the
     * cached photo list of the bound StopBoard.
     */
    var mImageAdapter: ShowPhotoAdapter = ShowPhotoAdapter(ArrayList<StationPhoto>(), 5, true)

    init {
        // Photos are laid out three per row.
        rootView.findViewById<RecyclerView>(R.id.rv_line).layoutManager = GridLayoutManager(rootView.context, 3)
        rootView.findViewById<RecyclerView>(R.id.rv_line).adapter = mImageAdapter
        mImageAdapter.setItemPhotoClickAdapterListener(listener)
        // The same 27 is the prefix of the photo cache key in setDate, where it is set again on
        // every bind.
        mImageAdapter.photoType = 27
        // Only the exact String "click" hides the suggestion list; any other argument is ignored.
        val observer = object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                if (arg is String) {
                    if (arg == "click") {
                        rootView.findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    }
                }
            }
        }
        // java.util.Observable ignores an observer that is already registered, so adding it here
        // and again on attach leaves one registration; detaching removes it so a detached row gets
        // no updates.
        LineObservable.getLineObervable().addObserver(observer)
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                LineObservable.getLineObervable().addObserver(observer)
            }

            override fun onViewDetachedFromWindow(v: View) {
                LineObservable.getLineObervable().deleteObserver(observer)
            }
        })
    }

    /**
     * Precondition: pointTaskBase.pointGroup must be a StopBoard, otherwise the cast throws
     * ClassCastException.
     */
    fun setDate(pointTaskBase: PointTaskBase, deleteListenner: () -> Unit, saveListenner: (StopBoard) -> Unit) {
        val stopBoard = pointTaskBase.pointGroup as StopBoard
        // Empty or null values are written as "" so a recycled row does not keep the previous
        // entry's text.
        if (TextUtils.isEmpty(stopBoard.keyName)) {
            rootView.findViewById<AppCompatEditText>(R.id.et_line_name).setText("")
        } else {
            rootView.findViewById<AppCompatEditText>(R.id.et_line_name).setText(stopBoard.keyName)
        }

        if (TextUtils.isEmpty(stopBoard.firstStopName)) {
            rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).setText("")
        } else {
            rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).setText(stopBoard.firstStopName)
        }

        if (TextUtils.isEmpty(stopBoard.lastStopName)) {
            rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).setText("")
        } else {
            rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).setText(stopBoard.lastStopName)
        }

        // 0: line name, 1: first stop, 2: last stop
        var type = 0

        // The lambda reads type when the text changes, not when the watcher is built, so one
        // watcher serves all three fields.
        val textWatcher = PointGeneralTextWarcher({ temp ->
            when (type) {
                0 -> {
                    stopBoard.keyName = temp
                    // A new suggestion adapter is built on each line-name change; picking a
                    // suggestion fills all three fields, copies both stop names into the StopBoard
                    // and hides the list.
                    val adapter = SearchLineAdapter({ base ->
                        rootView.findViewById<AppCompatEditText>(R.id.et_line_name).setText(base.keyName)
                        rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).setText(base.firstStopName)
                        rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).setText(base.lastStopName)
                        stopBoard.firstStopName = base.firstStopName
                        stopBoard.lastStopName = base.lastStopName
                        rootView.findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    })
                    rootView.findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(rootView.context)
                    rootView.findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
                    val lineList = ArrayList<PointTaskBase>()
                    // Gathers every cached line except those under this station's own key; for
                    // stationId "100" the entry keyed "25100" is skipped.
                    val iterator = cacheLineList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.key != "25" + stopBoard.stationId) {
                            lineList.addAll(next.value)
                        }
                    }
                    // The list is shown only when filtering by the typed text leaves at least one
                    // match.
                    adapter.setString(lineList, temp)
                    if (adapter.lineList.size > 0) {
                        rootView.findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                    }
                }
                1 -> stopBoard.firstStopName = temp
                2 -> stopBoard.lastStopName = temp
            }
        })



        // The watcher is attached only while a field has focus and removed on blur, so typing
        // changes only the focused field's property; type is set before attaching so the first
        // change is routed correctly.
        rootView.findViewById<AppCompatEditText>(R.id.et_line_name).setOnFocusChangeListener { _, have ->
            if (have) {
                type = 0
                rootView.findViewById<AppCompatEditText>(R.id.et_line_name).addTextChangedListener(textWatcher)
            } else {
                rootView.findViewById<AppCompatEditText>(R.id.et_line_name).removeTextChangedListener(textWatcher)
            }
        }

        rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).setOnFocusChangeListener { _, have ->
            if (have) {
                type = 1
                rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).addTextChangedListener(textWatcher)
            } else {
                rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).removeTextChangedListener(textWatcher)
            }
        }
        rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).setOnFocusChangeListener { _, have ->
            if (have) {
                type = 2
                rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).addTextChangedListener(textWatcher)
            } else {
                rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).removeTextChangedListener(textWatcher)
            }
        }

        // Makes sure a photo list exists for this StopBoard, so the !! below cannot fail and later
        // photos have a list to land in.
        if (cacheStationPhotoList["27" + stopBoard.newStopBoardId] == null) {
            cacheStationPhotoList["27" + stopBoard.newStopBoardId] = ArrayList<StationPhoto>()
        }
        mImageAdapter.refreshList(cacheStationPhotoList["27" + stopBoard.newStopBoardId]!!)
        mImageAdapter.setData(stopBoard)
        mImageAdapter.photoType = 27
        mImageAdapter.notifyDataSetChanged()

        // Clearing focus on all three fields detaches the shared watcher before the row is
        // removed.
        rootView.findViewById<ImageButton>(R.id.ib_remove).onClick {
            rootView.findViewById<AppCompatEditText>(R.id.et_line_name).clearFocus()
            rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).clearFocus()
            rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).clearFocus()
            deleteListenner()
        }

        // Checks run in order (name, duplicate, photos, first stop, last stop) and only the first
        // failure is shown.
        rootView.findViewById<AppCompatTextView>(R.id.tv_save).onClick {
            if (TextUtils.isEmpty(rootView.findViewById<AppCompatEditText>(R.id.et_line_name).text.toString())) {
                KxToast.showLong("请填写线路名称")
            } else {
                val list = cacheLineList.get("25" + stopBoard.stationId)
                var flag = false
                // A duplicate is a type-25 entry in this station's cached list whose StopBoard
                // keyName equals the typed name exactly; with no list for the station nothing
                // counts as a duplicate.
                list?.forEach {
                    //重复内容不添加
                    if (it.type == 25) {
                        if (it.pointGroup is StopBoard) {
                            if ((it.pointGroup as StopBoard).keyName == rootView.findViewById<AppCompatEditText>(R.id.et_line_name).text.toString()) {
                                flag = true
                            }
                        }
                    }
                }
                if (flag) {
                    KxToast.showLong("任务列表已包含该新增线路")
                } else {
                    // Save is refused while this StopBoard's cached photo list is missing or
                    // empty.
                    val list = cacheStationPhotoList["27" + stopBoard.newStopBoardId]
                    if (list == null || list.size == 0) {
                        KxToast.showLong("请采集线路照片")
                    } else {
                        if (TextUtils.isEmpty(rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).text.toString())) {
                            KxToast.showLong("请填写线路起点站名称")
                        } else {
                            if (TextUtils.isEmpty(rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).text.toString())) {
                                KxToast.showLong("请填写线路结束站名称")
                            } else {
                                // The final values are taken from the fields, not from what the
                                // watcher wrote, so text set while no field had focus is also
                                // saved.
                                stopBoard.keyName = rootView.findViewById<AppCompatEditText>(R.id.et_line_name).text.toString()
                                stopBoard.firstStopName = rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).text.toString()
                                stopBoard.lastStopName = rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).text.toString()
                                // Focus is cleared before the callback so the watcher is no longer
                                // attached to any field when the caller takes the StopBoard.
                                rootView.findViewById<AppCompatEditText>(R.id.et_line_name).clearFocus()
                                rootView.findViewById<AppCompatEditText>(R.id.et_start_line_name).clearFocus()
                                rootView.findViewById<AppCompatEditText>(R.id.et_end_line_name).clearFocus()
                                saveListenner(stopBoard)
                            }

                        }
                    }
                }
            }
        }
    }
}
