/*
 * Records that a bus line has stopped running: the user picks one of two stop scenarios, types a
 * remark, attaches photos and confirms, and the fragment then writes these into the task object
 * held by the host activity. The adapter's photo list is the shared state. Camera callbacks append
 * to it, the image viewer's result replaces it, and the save step persists it through PhotoDB
 * after BusLine1DBManager has stored the task. When the view is created, saved photos are
 * reloaded, and a task whose status is already 1 is shown read-only.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.autonavi.paipai.common.utils.LocationUtils
import com.ali.auth.third.core.context.KernelContext
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.ui.activity.busline.BusLineDetailsActivity
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R

import java.io.File

class BusLineStopFragment : BaseTakePhotoFragment() {

    /**
     * Holds -1 until a scenario is tapped; tv1 sets it to 1 and tv2 to 0, and saving is refused
     * while it is still -1.
     */
    var typeString = -1//类型
    // 图片适配器
    private lateinit var adapter: BuslineItemPhotoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_busline_stop, container, false)

        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        tv1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tv1.background = resources.getDrawable(R.color.taskline_bg2)
                tv2.background = resources.getDrawable(R.drawable.bg_border)
                typeString = 1
            }
        })
        tv2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tv1.background = resources.getDrawable(R.drawable.bg_border)
                tv2.background = resources.getDrawable(R.color.taskline_bg2)
                typeString = 0
            }
        })

        // Validation runs in order: the scenario must be chosen, then the remark must hold no
        // emoji, and only then is the confirm dialog shown.
        view.findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (typeString == -1){
                    CommonToast.showShortToast("请选择停运场景")
                    return
                }
                val edit_remarks = view.findViewById<EditText>(R.id.edit_remarks)
                if (EmojiFilter.containsEmoji(edit_remarks.text.toString())){
                    CommonToast.showShortToast("存在表情符，请修改")
                    return
                }
                AlertDialog.Builder(activity!!).setMessage("是否确认线路已停运")
                        .setPositiveButton("确认", object : DialogInterface.OnClickListener{
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                // Does nothing if the host has no task; otherwise it marks the
                                // task stopped by setting status and task_status to 1 and storing
                                // the chosen scenario and remark.
                                getBusLine()?.let {
                                    it.status = 1
                                    it.offlineType = typeString
                                    it.task_status = 1
                                    val editText: EditText = view.findViewById(R.id.edit_remarks)
                                    it.remark = editText.text.toString()
                                    var updateBusLine = BusLine1DBManager.updateBusLine(it)
                                    // Photos are written only after the task row saved; on failure
                                    // the task object stays changed in memory but nothing else is
                                    // stored.
                                    if (updateBusLine){
                                        LocationUtils.getInstance().setRecord(false, "")
                                        // Deletes the stored photos for this task before saving
                                        // the current adapter list, so photos removed in the
                                        // viewer do not survive in the database.
                                        PhotoDB.getInstance().deleteByStopIdMyId("", it.taskMyId)
                                        PhotoDB(KernelContext.getApplicationContext()).savePhotoList(adapter.list, "", it.taskMyId)
                                        CommonToast.showShortToast("任务正在提交，请在我的任务查看详情")
                                        // After saving, the task pocket screen is opened, a finish
                                        // broadcast is sent and the host activity is closed.
                                        startActivity(Intent(activity as Context?, TaskPocketActivity::class.java))
                                        activity?.sendBroadcast(Intent("com.paipai.taskFinish"))
                                        activity?.finish()
                                    }else{
                                        CommonToast.showShortToast("数据保存失败")
                                    }
                                }
                            }

                        })
                        .setNegativeButton("取消",null)
                        .show()

            }

        })

        val mRecyclerView = view.findViewById<RecyclerView>(R.id.rv)
        // Four photos per row.
        mRecyclerView.layoutManager = GridLayoutManager(activity as Context?, 4)

        val photoList = ArrayList<Photo>()
        // The list starts empty and is filled below from the database when a task is present.
        adapter = BuslineItemPhotoAdapter(photoList, 2, activity, true)

        mRecyclerView.adapter = adapter
        adapter.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener{
            override fun OnItemPhotoClick(layoutType: Int, position: Int) {
                // Positions inside the list open the viewer on that photo; any position past the
                // end is the add slot and starts the camera instead.
                if (position < adapter.list.size) {
                        val bundle = HashMap<String, Any>()
                        bundle["index"] = position
                        bundle["images"] = adapter.list
                        bundle.put("needLocation",true)
                        lookImage(bundle)
                } else {
                    // The file path is built from the current task and the logged-in user's info.
                    val saveFileName = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
                    startTakePhoto(saveFileName)
                }
            }
        })

        val busLine = getBusLine()
        busLine?.apply {

            this.offlineType?.let {
                // Only scenario 1 is highlighted on reopen, and typeString is not set from the
                // saved value.
                if (it == 1) {
                    tv1.background = resources.getDrawable(R.color.taskline_bg2)
                }
            }

            // Loads this task's photos of type 103, the same type every photo gets in this
            // fragment.
            adapter.setList(PhotoDB.getInstance().getPicsByMyIdAndType(this.taskMyId, 103))

            this.status?.let {
                // A task already at status 1 is locked: the photo listener is removed, the remark
                // is disabled and the save button is hidden.
                if (it == 1) {
                    tv1.isEnabled = false
                    adapter.setItemPhotoClickListener(null)
                    view.findViewById<EditText>(R.id.edit_remarks).isEnabled = false
                    view.findViewById<Button>(R.id.btn_save).visibility = View.GONE
                }
            }
        }

        return view
    }

    /**
     * 获取当前线路任务，用于获取照片路径
     */
    fun getBusLine(): BusLineTaskVO? {
        // Requires the host to be BusLineDetailsActivity; any other host makes the cast throw.
        return (activity as BusLineDetailsActivity).busLine
    }

    /**
     * Tags the new photo as type 103, removes the photo it retakes if retakenPhoto finds one, then
     * appends the new photo at the end.
     */
    override fun onTakePhotoResult(photo: Photo) {
        photo.photoType = 103
        retakenPhoto(adapter.list, photo)?.let { adapter.list.remove(it) }
        adapter.list.add(photo)
        adapter.notifyDataSetChanged()
    }

    override fun onCancelTakePhoto() {
        // Clearing the UUID keeps the next capture from being treated as a retake.
        retakeUuid = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Result code 1112 carries the viewer's edited photo list, for example three photos after
        // one of four was deleted, and that list fully replaces the adapter list. Other codes go
        // to the base class.
        if (resultCode == 1112) {
            val photoList = intent!!.getSerializableExtra("images") as ArrayList<Photo>
            for (photo in photoList){
                photo.photoType = 103
            }
            // Replaces the contents of the list object the adapter already holds instead of
            // swapping in a new list.
            adapter.list.clear()
            adapter.list.addAll(photoList)
            adapter.notifyDataSetChanged()
        }else{
          super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * The camera is started and the old photo is removed only when the new photo arrives. If
     * several photos share the UUID, only the last match is removed, and its file is deleted from disk.
     */
    override fun reTakePhoto(uuid: String) {
        // Uses the same path rule as the add slot.
        val saveFileName = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
        startTakePhoto(saveFileName)
    }

}
