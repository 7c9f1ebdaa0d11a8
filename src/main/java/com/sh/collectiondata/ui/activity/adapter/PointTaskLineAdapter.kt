/*
 * Lists a station's line entries in a RecyclerView and picks each row's layout and holder from the
 * item's type. refreshList appends one "found new line" entry when the list has neither that entry
 * nor a line being added. It then posts whether a line is being added through LineObservable and
 * redraws. Tapping the found entry swaps it for a blank line being added. That row's save sends
 * the board to LogicRouter and, on success, replaces the row with a saved one; its cancel removes
 * it, and a saved row's delete removes it once the route succeeds.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prinefen.router.logic.ILogicHandler
import com.prinefen.router.logic.LogicResult
import com.prinefen.router.logic.LogicRouter
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.autonavi.floor.android.ui.toast.KxToast
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.ui.activity.observable.LineObservable
import com.sh.paipai.R
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

// View types: 25 = saved line, 26 = line being added, 28 = "found new line" entry
class PointTaskLineAdapter(var items: CopyOnWriteArrayList<PointTaskBase>) :
    RecyclerView.Adapter<PointTaskLineAdapter.BaseViewHolder>() {

    /**
     * Set only by the two-argument refreshList; the add and save callbacks read its ids, so it
     * must be set before a line is saved.
     */
    var mStation: Station? = null

    /**
     * Example: a list of types [25, 25] becomes [25, 25, 28], while [25, 26] is left unchanged
     * because a line is already being added.
     */
    fun refreshList(list: CopyOnWriteArrayList<PointTaskBase>, station: Station) {
        var hasAdd = false
        var findNewLine = false
        list.forEach {
            if (it.type == 26) {
                hasAdd = true
            }
            if (it.type == 28) {
                findNewLine = true
            }
        }
        if (!hasAdd && !findNewLine) {
            list.add(PointTaskBase(28, "发现新线路"))
        }
        this.items = list
        // Listeners get true only when a type-26 row was found in the list.
        LineObservable.getLineObervable().postLineChange(hasAdd)
        notifyDataSetChanged()
        mStation = station
    }

    /**
     * Handed to the saved-line and add-line holders only; the found-entry holder gets none.
     */
    var onClickListener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener? = null

    /**
     * viewType is the item's type via getItemViewType; any type other than 25 or 28, including 26,
     * gets the add-line layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            25 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_point_line, parent, false)
                TaskLineViewHolder(view, onClickListener)
            }
            28 -> TaskAddLineViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_found, parent, false)
            )
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_point_new_line, parent, false)
                TaskNewLineViewHolder(view, onClickListener)
            }
        }
    }

    /**
     * Does the same checks as the other overload but keeps items and mStation, so it is used after
     * items has been edited in place.
     */
    fun refreshList(list: CopyOnWriteArrayList<PointTaskBase>) {
        var hasAdd = false
        var findNewLine = false
        list.forEach {
            if (it.type == 26) {
                hasAdd = true
            }
            if (it.type == 28) {
                findNewLine = true
            }
        }
        if (!hasAdd && !findNewLine) {
            list.add(PointTaskBase(28, "发现新线路"))
        }
        LineObservable.getLineObervable().postLineChange(hasAdd)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val dataItem = items[position]
        when (holder) {
            is TaskLineViewHolder -> {
                // The lambda receives the board to delete, which is sent to the delete route under
                // the key "stopBoard".
                holder.setDate(dataItem, {
                    val params = hashMapOf<String, Any>()
                    params["stopBoard"] = it
                    LogicRouter.asynExecute("点采任务.线路.删除", params, object : ILogicHandler {
                        override fun onResponse(it: LogicResult) {
                            if (it.isSuccess) {
                                // The list is changed on the main thread, and the item is removed
                                // by equality rather than position, so rows shifted since binding
                                // don't matter.
                                ThreadDispatcher.postMainThread(object : Runnable {
                                    override fun run() {
                                        items.remove(dataItem)
                                        notifyDataSetChanged()
                                    }
                                })
                            } else {
                                ThreadDispatcher.mainThread(object : Runnable {
                                    override fun run() {
                                        KxToast.showLong("删除线路失败")
                                    }
                                })
                            }

                        }

                    })
                })
            }
            is TaskAddLineViewHolder ->
                holder.setDate(dataItem, {
                    // Drops the found entry and, unless a type-26 row already exists, appends a
                    // blank board with a random UUID linked to the station's boardId.
                    var hasFind = false
                    items.forEachIndexed { index, pointTaskBase ->
                        if (pointTaskBase.type == 26) {
                            hasFind = true
                        }
                        if (pointTaskBase.type == 28) {
                            items.removeAt(index)
                        }
                    }
                    if (!hasFind) {
                        val stopBoard = StopBoard()
                        stopBoard.newStopBoardId = UUID.randomUUID().toString()
                        stopBoard.stationId = mStation?.boardId
                        items.add(PointTaskBase(26, stopBoard))
                        ThreadDispatcher.postMainThread(object : Runnable {
                            override fun run() {
                                notifyDataSetChanged()
                            }
                        })
                    }
                    // Posted as true whether or not a new row was appended.
                    LineObservable.getLineObervable().postLineChange(true)
                })
            is TaskNewLineViewHolder -> holder.setDate(dataItem, {
                // Cancel drops the line being added; refreshList then appends the found entry
                // again, since that entry was removed when the row was created.
                items.forEachIndexed { index, pointTaskBase ->
                    if (pointTaskBase.type == 26) {
                        items.removeAt(index)
                    }
                }
                refreshList(items)
            }, {
                val params = hashMapOf<String, Any>()
                // The board is tied to the current station, marked as required and as not yet
                // collected (isCollect 0) before it is sent.
                it.stopTaskId = mStation!!.stopTaskId
                it.stationId = mStation!!.boardId
                it.mustColl = true.toString()
                it.isCollect = 0
                params["stopBoard"] = it
                LogicRouter.asynExecute("点采任务.线路.新增", params, object : ILogicHandler {
                    override fun onResponse(it: LogicResult) {
                        if (it.isSuccess) {
                            // The response data is cast to StopBoard and wrapped as a saved row
                            // (type 25).
                            val pointTaskBase = PointTaskBase(25, (it.data as StopBoard))
                            // The saved row's pointGroup is posted from the response callback,
                            // before the list is changed on the main thread.
                            LineObservable.getLineObervable().postLineChange(pointTaskBase.pointGroup!!)
                            ThreadDispatcher.mainThread(object : Runnable {
                                override fun run() {
                                    // Swaps the line being added for the saved row; refreshList
                                    // then appends the found entry again because no type 26 or 28
                                    // remains.
                                    items.remove(dataItem)
                                    items.add(pointTaskBase)
                                    refreshList(items)
                                }
                            })

                        } else {
                            ThreadDispatcher.mainThread(object : Runnable {
                                override fun run() {
                                    KxToast.showLong("保存线路失败")
                                }
                            })
                        }
                    }
                })
            }
            )
        }
    }

    /**
     * The item type doubles as the view type, so 25, 26 and 28 each select a holder in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * A shared base lets the adapter return any of the three holders; onBindViewHolder tells them
     * apart with is checks.
     */
    open class BaseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

}
