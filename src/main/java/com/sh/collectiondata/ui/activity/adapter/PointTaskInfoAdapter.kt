/*
 * Shows a point-collection task as a list of typed rows, where each PointTaskBase's type picks the
 * view holder. onBindViewHolder gives each holder callbacks that change the shared items list in
 * place. An add-station row (type 6) becomes a new-station editor (type 7). A saved editor becomes
 * a station row (type 5) followed by a new add row. Deletes remove rows. The hasTask flag is set
 * through the info row and passed to the holders that gate editing. onClickAdapterListener must be
 * set before rows of types 3, 5 or 7 are created, and mStopTask before an add row is clicked.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.autonavi.floor.android.ui.toast.KxToast
import com.prinefen.router.logic.ILogicHandler
import com.prinefen.router.logic.LogicRouter
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.adapter.ShowPhotoAdapter
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.bean.StopTask
import com.sh.paipai.R

import java.util.UUID

import org.json.JSONArray

/**
 * items is changed in place by the row callbacks, and listener is passed only to the submit row.
 */
class PointTaskInfoAdapter(val items: ArrayList<PointTaskBase>, val listener: (String) -> Unit) : RecyclerView.Adapter<PointTaskInfoAdapter.BaseViewHolder>() {

    /**
     * Read only when an add row is clicked, where its locationTypes is parsed as a JSON array.
     */
    var mStopTask: StopTask? = null
    /**
     * Copied onto every Station made from the add row.
     */
    var mStopTaskId: Int = 0
    /**
     * Dereferenced with !! when rows of type 3, 5 or 7 are created, so a null here throws.
     */
    var onClickAdapterListener: ShowPhotoAdapter.OnItemPhotoClickAdapterListener? = null

    //没有任务时，不能进行编辑
    var hasTask = true

    open class BaseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        /**
         * viewType comes from the item's type via getItemViewType, so any value outside 2..8, such
         * as 1 or 9, falls through to the title row.
         */
        return when (viewType) {
            2 -> {
                //点采任务基本信息
                PointInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_info, parent, false))
            }
            3 -> {
                //全景图
                TaskAllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_full_view, parent, false), onClickAdapterListener!!)
            }
            4 -> {
                //采集备注
                PointRemarkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_remark, parent, false))
            }
            5 -> {
                //站牌
                TaskStationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_station, parent, false), onClickAdapterListener!!)
            }
            6 -> {
                //新站牌-添加
                TaskAddStationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_found, parent, false))
            }
            7 -> {
                //新站牌
                TaskNewStationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_task_new_station, parent, false), onClickAdapterListener!!)
            }
            8 -> {
                //反馈&提交
                TaskSubmitViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_submit_view, parent, false), listener)
            }
            else -> {
                TaskTitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_point_title, parent, false))
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val task = items[position]

        when (holder) {
            is TaskAllViewHolder -> holder.setDate(task)
            is TaskStationViewHolder -> {
                // Keeps the bound item so it can be removed by identity even if positions shift
                // before the async result arrives.
                val row = task
                holder.setDate(task, hasTask) { task ->
                    val par = HashMap<String, Any>()
                    par["station"] = task
                    //点采　站牌　删除　新站牌
                    LogicRouter.asynExecute("点采任务.站桩.删除新站桩", par, ILogicHandler { result ->
                        if (result.isSuccess) {
                            // List changes and the notify run through ThreadDispatcher.mainThread,
                            // because RecyclerView adapters must be updated on the UI thread.
                            ThreadDispatcher.mainThread {
                                items.remove(row)
                                notifyDataSetChanged()
                            }
                        } else {
                            ThreadDispatcher.mainThread { KxToast.showLong("保存站桩删除失败") }
                        }
                    })
                }
            }
            is TaskNewStationViewHolder -> {
                //绑定站牌ID
                val station = task.pointGroup as Station
                val boardId = station.boardId
                holder.initCache(boardId)
                // The first callback cancels the editor and puts an add row back at the same
                // position; the second saves the station through LogicRouter.
                holder.setDate(task, hasTask, {
                    //删除新站牌
                    items.removeAt(position)
                    items.add(position, PointTaskBase(6, ""))
                    notifyDataSetChanged()
                }, { task ->
                    val par = HashMap<String, Any>()
                    par["station"] = task
                    //新增站牌
                    LogicRouter.asynExecute("点采任务.站桩.新增", par, ILogicHandler { result ->
                        if (result.isSuccess) {
                            ThreadDispatcher.mainThread {
                                // Uses the position captured at bind time. For example, an editor
                                // at 4 becomes a station row at 4 with a new add row at 5, so the
                                // list grows by one.
                                items.removeAt(position)
                                items.add(position, PointTaskBase(5, result.data as Station))
                                items.add(position + 1, PointTaskBase(6, ""))
                                notifyDataSetChanged()
                            }
                        } else {
                            ThreadDispatcher.mainThread { KxToast.showLong("保存站桩失败") }
                        }
                    })
                })
            }
            is PointInfoViewHolder -> {
                holder.setDate(task) {
                    // The info row reports whether a task exists, and the whole list is rebound so
                    // every holder sees the new hasTask.
                    this.hasTask = it
                    ThreadDispatcher.postMainThread { notifyDataSetChanged() }
                }
            }
            is PointRemarkViewHolder -> {
                holder.setDate(task)
            }
            //发现新站牌
            is TaskAddStationViewHolder -> {
                // The holder gets a new label item, not the list's own item at this position.
                val taskFound = PointTaskBase(6, "发现新站桩")
                holder.setDate(taskFound, hasTask) {
                    // Swaps the add row for an editor at the same position, so the item count
                    // stays the same until the editor is saved or cancelled.
                    items.removeAt(position)
                    val station = Station()
                    station.stopTaskId = mStopTaskId

                    var jsonArray = JSONArray()
                    try {
                        // If parsing fails, the raw string is shown in a toast and jsonArray stays
                        // empty, so typeList ends up empty.
                        jsonArray = JSONArray(mStopTask!!.locationTypes)
                    } catch (e: Exception) {
                        Toast.makeText(holder.rootView.context, "特殊场景类型:${mStopTask!!.locationTypes}", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }

                    val typeList = ArrayList<String>()

                    val jsonLength = jsonArray.length()
                    for (i in 0 until jsonLength) {
                        typeList.add(jsonArray[i].toString())
                    }
                    station.typeList = typeList
                    // A random boardId gives the editor a fresh key, which initCache receives when
                    // the row is bound.
                    station.boardId = UUID.randomUUID().toString()
                    val pointTask = PointTaskBase(7, station)
                    pointTask.isArrowDown = true
                    items.add(position, pointTask)

                    ThreadDispatcher.postMainThread { notifyDataSetChanged() }
                }
            }
            is TaskTitleHolder -> {
                holder.setDate(hasTask)
            }
        }
    }

    /**
     * The stored type is returned as is and drives the branch chosen in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return item.type
    }
}
