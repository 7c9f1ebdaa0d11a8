/*
 * Shows and edits a bus line task's operating hours, fare and a third photo group, reading from
 * the task held by the hosting details activity and writing back to it on save. initView binds the
 * views and three four-column photo grids, initListener wires the time pickers, switches and
 * checkboxes, and initData then fills everything from the task and the photo database; because the
 * listeners are attached first, any checked-state change made in initData runs their clearing and
 * disabling logic. Photo taps go through itemClick, which records currentPhotoType so that later
 * camera and viewer callbacks reach the same grid through getAdapter. save validates, copies the
 * form into the task, replaces the task's stored photos and closes the activity.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.autonavi.camera.CommonPhoto
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.autonavi.paipai.common.utils.NoteUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.ui.activity.busline.BusLineDetailsActivity
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Overrides the photo callbacks onTakePhotoResult, reTakePhoto and onCancelTakePhoto, and hands
 * capture and viewing to startTakePhoto and lookImage.
 */
class BusLineNormalFragment : BaseTakePhotoFragment() {

    /**
     * Formats only hour and minute in the device's default time zone, both for times loaded from
     * the task and for picker selections.
     */
    private val format1: SimpleDateFormat = SimpleDateFormat("HH:mm")
    /**
     * For tv_first and tv_last the text is only for display; the tag holds the chosen time as
     * epoch milliseconds (a Long) or null, and save checks and parses the tag, not the text.
     */
    private lateinit var tv_first: TextView
    private lateinit var tv_last: TextView
    private lateinit var tv_time: TextView
    /**
     * When checked, start and end times are left empty (timeType 1) but time photos are still
     * required.
     */
    private lateinit var cb_time_other: CheckBox
    /**
     * When checked, operating time is not collected at all: the time fields are cleared and
     * disabled, time photos can't be tapped, and save stores timeStatus 1.
     */
    private lateinit var switch_time: Switch
    private lateinit var cb_ticket_other: CheckBox
    private lateinit var switch_ticket: Switch
    /**
     * Its text is saved verbatim as farePrice once save has checked it.
     */
    private lateinit var edit_ticket: EditText
    private lateinit var tv_ticket: TextView
    /**
     * adapter_time, adapter_ticket and adapter_cnxlz hold photo types 100, 101 and 102, matching
     * the mapping in getAdapter.
     */
    private lateinit var adapter_time: BuslineItemPhotoAdapter
    private lateinit var adapter_ticket: BuslineItemPhotoAdapter
    private lateinit var adapter_cnxlz: BuslineItemPhotoAdapter
    private lateinit var rv_time: RecyclerView
    private lateinit var rv_ticket: RecyclerView
    private lateinit var edit_name: EditText

    /**
     * Starts at 0, which getAdapter maps to adapter_time; itemClick sets it before the camera or
     * viewer opens, so their results land in the grid that was tapped.
     */
    private var currentPhotoType = 0

    /**
     * initListener needs the views bound by initView, and initData runs last so that switch and
     * checkbox changes it makes trigger the listeners' side effects.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_busline_normal, container, false)
        initView(root)
        initListener()
        initData(root)
        return root
    }

    private fun initView(root: View) {
        rv_time = root.findViewById(R.id.rv_time)
        rv_ticket = root.findViewById(R.id.rv_ticket)
        val rv_cnxlz = root.findViewById<RecyclerView>(R.id.rv_cnxlz)
        rv_time.layoutManager = GridLayoutManager(activity, 4)
        rv_ticket.layoutManager = GridLayoutManager(activity, 4)
        rv_cnxlz.layoutManager = GridLayoutManager(activity, 4)
        tv_first = root.findViewById(R.id.tv_first)
        tv_last = root.findViewById(R.id.tv_last)
        cb_time_other = root.findViewById(R.id.cb_time_other)
        switch_time = root.findViewById(R.id.switch_time)
        cb_ticket_other = root.findViewById(R.id.cb_ticket_other)
        switch_ticket = root.findViewById(R.id.switch_ticket)
        edit_ticket = root.findViewById(R.id.edit_ticket)
        tv_ticket = root.findViewById(R.id.tv_ticket)
        tv_time = root.findViewById(R.id.tv_time)
        edit_name = root.findViewById(R.id.edit_name)

        //不可编辑
        edit_name.isEnabled = false

        // Each grid starts with an empty list, which initData replaces with the stored photos.
        adapter_time = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_ticket = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_cnxlz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        rv_time.adapter = adapter_time
        rv_ticket.adapter = adapter_ticket
        rv_cnxlz.adapter = adapter_cnxlz

        root.findViewById<Button>(R.id.btn_save).setOnClickListener({ save() })
    }

    /**
     * Works only while the fragment is attached to a BusLineDetailsActivity; the cast throws
     * otherwise, and the result is null when the activity holds no task.
     */
    private fun getBusLine(): BusLineTaskVO? {
        return  (activity as BusLineDetailsActivity).busLine
    }
    /**
     * With no task, nothing is filled and the form stays empty.
     */
    private fun initData(root: View) {

        val busLine = getBusLine()

        if (busLine != null) {
            //营运时间和票价照片
            if (busLine.timeStatus == 0) {
                switch_time.isChecked = false
                if (busLine.timeType == 0) {
                    cb_time_other.isChecked = false
                    // A zero timestamp counts as unset: the label stays empty and its tag null, so
                    // save will ask for a time.
                    if (busLine.startTime != 0L) {
                        tv_first.text = format1.format(Date(busLine.startTime))
                        tv_first.tag = busLine.startTime
                    }
                    if (busLine.endTime != 0L) {
                        tv_last.text = format1.format(Date(busLine.endTime))
                        tv_last.tag = busLine.endTime
                    }
                } else {
                    cb_time_other.isChecked = true
                }
            } else {
                // If this changes the switch state, its listener clears and disables the time
                // fields and removes the time photo click listener.
                switch_time.isChecked = true
            }
            // Stored photos are looked up by the task's taskMyId and the photo type of each grid.
            adapter_time.list = PhotoDB.getInstance().getPicsByMyIdAndType(
                    busLine.taskMyId, 100)
            adapter_time.notifyDataSetChanged()

            if (busLine.fareStatus == 0) {
                switch_ticket.isChecked = false
                if (busLine.fareType == 0) {
                    cb_ticket_other.isChecked = false
                    // The stored fare text is shown as is, without reformatting.
                    edit_ticket.setText(busLine.farePrice)
                } else {
                    cb_ticket_other.isChecked = true
                }
            } else {
                switch_ticket.isChecked = true
            }
            adapter_ticket.list = PhotoDB.getInstance().getPicsByMyIdAndType(
                    busLine.taskMyId, 101)
            adapter_ticket.notifyDataSetChanged()

            // The third group has no switch or checkbox, so its photos are always loaded and
            // always tappable.
            adapter_cnxlz.list = PhotoDB.getInstance().getPicsByMyIdAndType(busLine.taskMyId, 102)
            adapter_cnxlz.notifyDataSetChanged()

            /**
             * 初始化备注
             */
            val edit_remarks = root.findViewById<EditText>(R.id.edit_remarks)
            edit_remarks.setText(busLine.remark)
        }
    }

    private fun initListener() {
        tv_first.setOnClickListener(View.OnClickListener {
            // The picker opens on the time already chosen, or otherwise on epoch minus 28,800,000
            // ms (8 × 3600 × 1000).
            val calendar = Calendar.getInstance()
            if (tv_first.tag != null) {
                val time = tv_first.tag as Long
                calendar.time = Date(time)
            } else {
                // 00:00 at UTC+8
                calendar.time = Date(0L - 8 * 3600 * 1000)
            }
            // The full millisecond value of the picked date goes into the tag, though only hour
            // and minute are shown.
            val listener = OnTimeSelectListener { date, v ->
                tv_first.tag = date.time
                tv_first.text = format1.format(date)
            }
            // In pickerview's setType order (year, month, day, hours, minutes, seconds) only the
            // hour and minute wheels are shown.
            val builder = TimePickerBuilder(context, listener)
                    .setDate(calendar)
                    .setType(booleanArrayOf(false, false, false, true, true, false))
                    .build()
            builder.show()
        })
        tv_last.setOnClickListener(View.OnClickListener {
            val calendar = Calendar.getInstance()
            if (tv_last.tag != null) {
                val time = tv_last.tag as Long
                calendar.time = Date(time)
            } else {
                // 00:00 at UTC+8
                calendar.time = Date(0L - 8 * 3600 * 1000)
            }
            val listener = OnTimeSelectListener { date, v ->
                tv_last.tag = date.time
                tv_last.text = format1.format(date)
            }
            val builder = TimePickerBuilder(context, listener)
                    .setDate(calendar)
                    .setType(booleanArrayOf(false, false, false, true, true, false))
                    .build()
            builder.show()
        })
        // Switching on clears both time tags, unchecks and disables the other checkbox, greys the
        // label and locks the photo grid; switching off re-enables them but restores no values.
        switch_time.setOnCheckedChangeListener { compoundButton, is_open ->
            if (is_open) {
                tv_first.text = ""
                tv_first.tag = null
                tv_last.text = ""
                tv_last.tag = null
                cb_time_other.isChecked = false
                tv_first.isEnabled = false
                tv_last.isEnabled = false
                cb_time_other.isEnabled = false
                tv_time.setTextColor(resources.getColor(R.color.text_gray))
                // Removing the click listener only stops new taps; photos already in adapter_time
                // stay in its list and are still saved.
                adapter_time.setItemPhotoClickListener(null)
            } else {
                tv_first.isEnabled = true
                tv_last.isEnabled = true
                tv_time.setTextColor(resources.getColor(R.color.black))
                cb_time_other.isEnabled = true
                // Registers the same handler as the one set at the end of initListener, so taps
                // again open the viewer or camera for type 100.
                adapter_time.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position ->
                    itemClick(position, 100)
                })
            }
        }
        switch_ticket.setOnCheckedChangeListener { compoundButton, is_open ->
            if (is_open) {
                // Only the fare text is cleared; the ticket photos stay in the adapter.
                edit_ticket.setText("")
                cb_ticket_other.isChecked = false
                edit_ticket.isEnabled = false
                cb_ticket_other.isEnabled = false
                tv_ticket.setTextColor(resources.getColor(R.color.text_gray))
                adapter_ticket.setItemPhotoClickListener(null)
            } else {
                edit_ticket.isEnabled = true
                cb_ticket_other.isEnabled = true
                tv_ticket.setTextColor(resources.getColor(R.color.black))
                adapter_ticket.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position ->
                    itemClick(position, 101)
                })
            }

        }

        // Checking clears both times and disables the labels; unchecking re-enables them empty, so
        // the user must pick times again.
        cb_time_other.setOnCheckedChangeListener { compoundButton, is_open ->
            if (is_open) {
                tv_first.text = ""
                tv_first.tag = null
                tv_last.text = ""
                tv_last.tag = null
                tv_first.isEnabled = false
                tv_last.isEnabled = false
            } else {
                tv_first.isEnabled = true
                tv_last.isEnabled = true
            }
        }
        cb_ticket_other.setOnCheckedChangeListener { compoundButton, is_open ->
            if (is_open) {
                edit_ticket.setText("")
                edit_ticket.tag = null
                edit_ticket.isEnabled = false
            } else {
                edit_ticket.isEnabled = true
            }
        }

        // Initial registrations; the switch listeners later replace or remove these for the time
        // and ticket grids.
        adapter_time.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position -> itemClick(position, 100) })
        adapter_ticket.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position -> itemClick(position, 101) })
        adapter_cnxlz.setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener { view, position -> itemClick(position, 102) })
    }

    /**
     * A position inside the list opens the viewer on that photo; any other position starts the
     * camera. Example: with two photos, tapping position 1 views the second, while position 2
     * opens the camera and passes both existing paths as CommonPhoto entries.
     */
    fun itemClick(position: Int, type: Int) {
        currentPhotoType = type
        if (position < getAdapter().list.size) {
            val params = HashMap<String, Any>()
            // The viewer gets the start index, the grid's whole list and the needLocation flag.
            params["index"] = position
            params["images"] = getAdapter().list
            params["needLocation"] = true
            lookImage(params)
        } else {
            val photos = ArrayList<CommonPhoto>()
            for (photo in getAdapter().list) {
                val photo1 = CommonPhoto()
                photo1.path = photo.fileName
                photos.add(photo1)
            }
            // The image path is built from the task and the logged-in user's info, as in
            // reTakePhoto.
            val file = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
            startTakePhoto(file, currentPhotoType, photos)
        }
    }

    private fun getAdapter(): BuslineItemPhotoAdapter {
        // Any type other than 100, 101 or 102, including the initial 0, falls back to
        // adapter_time.
        return when (currentPhotoType) {
            100 -> adapter_time
            101 -> adapter_ticket
            102 -> adapter_cnxlz
            else -> adapter_time
        }
    }

    /**
     * If retakenPhoto returns a photo from the list, it is removed and the new photo is appended,
     * so a retake moves to the end. Example: [A, B, C] with B retaken becomes [A, C, B'].
     */
    override fun onTakePhotoResult(photo: Photo) {
        photo.photoType = currentPhotoType
        retakenPhoto(getAdapter().list, photo)?.let { getAdapter().list.remove(it) }
        getAdapter().list.add(photo)
        getAdapter().notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked; the photos from the viewer replace the current grid's
        // list and are all given its photo type. The intent must not be null here or in the -2
        // branch.
        if (resultCode == 1112) {//编辑界面修改
            val list = data!!.getSerializableExtra("images") as ArrayList<Photo>
            for (photo in list) {
                photo.photoType = currentPhotoType
            }
            val adapter = getAdapter()
            adapter.list.clear()
            adapter.list.addAll(list)
            adapter.notifyDataSetChanged()
        } else if (resultCode == -2) {
            // The pending retake ends, and the grid is rebuilt from the returned CommonPhoto list
            // through createPhoto using the current type.
            retakeUuid = null
            val list = data!!.getSerializableExtra("list1") as ArrayList<CommonPhoto>
            val adapter = getAdapter()
            adapter.list.clear()
            for (photo in list) {
                adapter.list.add(createPhoto(photo, currentPhotoType))
            }
            adapter.notifyDataSetChanged()
        } else {
            // Other result codes go to the base class, which presumably ends in onTakePhotoResult
            // or onCancelTakePhoto.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The camera is started and the old photo is removed only when the new photo arrives. If
     * several photos share the UUID, only the last match is removed and its file deleted.
     */
    override fun reTakePhoto(uuid: String) {
        // Unlike itemClick, no list of existing photos is passed to the camera.
        val file = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
        startTakePhoto(file,currentPhotoType)
    }

    override fun onCancelTakePhoto() {
        // Ends a pending retake, as the -2 branch of onActivityResult does.
        retakeUuid = null
    }

    /**
     * Checks run in order: time, then fare, then remarks; the first failure shows a toast and
     * returns before anything is written to the task.
     */
    private fun save() {
        val busLine = getBusLine()
        // Unless time collection is switched off, time photos are required, and both tags are also
        // required unless the other checkbox is checked.
        if (!switch_time.isChecked()) {
            if (adapter_time.list.size == 0) {
                CommonToast.showShortToast("运营时间照片不能为空")
                return
            } else if (!cb_time_other.isChecked) {
                if (tv_first.tag == null) {
                    CommonToast.showShortToast("运营时间不能为空")
                    return
                } else if (tv_last.tag == null) {
                    CommonToast.showShortToast("运营时间不能为空")
                    return
                }
            }
        }
        if (!switch_ticket.isChecked) {
            if (adapter_ticket.list.size == 0) {
                CommonToast.showShortToast("票价照片不能为空")
                return
            } else if (!cb_ticket_other.isChecked) {
                val price = edit_ticket.text.toString()
                if (price == "") {
                    CommonToast.showShortToast("票价不能为空")
                    return
                }
                // The fare must parse as a number with 0 < value < 100 and at most two digits
                // after a dot. Example: "12.5" and ".5" pass, "0" and "100" fail the range, and
                // "3.456" passes the range but splits into ["3", "456"] and fails on three
                // decimals.
                val price_dou = price.toDoubleOrNull()
                if (price_dou == null || price_dou <= 0 || price_dou >= 100) {
                    CommonToast.showShortToast("票价为大于0小于100的的数字")
                    return
                }
                val prices = price.split(".")
                if (prices.size == 2 && prices[1].length > 2) {
                    CommonToast.showShortToast("票价最多2位小数")
                    return
                }
            }
        }
        // Remarks are read from the fragment's view, so they are null when the view is gone.
        val remarks = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
        if (EmojiFilter.containsEmoji(remarks)) {
            CommonToast.showShortToast("存在表情符，请修改")
            return
        }
        // The task is changed only after every check has passed; both tags are known to be
        // non-null here whenever they are parsed.
        if (!switch_time.isChecked) {
            busLine?.timeStatus = 0
            if (!cb_time_other.isChecked) {
                busLine?.timeType = 0
                busLine?.startTime = java.lang.Long.parseLong(tv_first.tag.toString())
                busLine?.endTime = java.lang.Long.parseLong(tv_last.tag.toString())
            } else {
                busLine?.timeType = 1
            }
        } else {
            busLine?.timeStatus = 1
        }
        if (!switch_ticket.isChecked) {
            busLine?.fareStatus = 0
            if (!cb_ticket_other.isChecked) {
                busLine?.fareType = 0
                busLine?.farePrice = edit_ticket.text.toString()
            } else {
                busLine?.fareType = 1
            }
        } else {
            busLine?.fareStatus = 1
        }
        // Photos are collected in the order time, fare, third group, each keeping the photoType
        // set when it was added.
        val photos = ArrayList<Photo>()
        photos.addAll(adapter_time.list)
        photos.addAll(adapter_ticket.list)
        photos.addAll(adapter_cnxlz.list)

        // Writes each photo path and whether its file currently exists to a log under
        // CollectionData/log on external storage, before the database update.
        val builder = StringBuilder()
        builder.append("details save photos----\n")
        for (photo in photos) {
            builder.append(photo.fileName)
            builder.append("--")
            builder.append(File(photo.fileName).exists())
            builder.append("\n")
        }
        val sdcardFile = Environment.getExternalStorageDirectory()
        NoteUtils.writeToFile(sdcardFile.absolutePath + File.separator + "CollectionData/log", "photo", builder.toString())

        if (busLine != null) {
            busLine.remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
        }
        // The task must not be null here. Only after a successful update are the task's stored
        // photos with an empty stop id deleted and replaced by the collected list, and the
        // activity closed; on failure the stored photos stay unchanged and the form stays open.
        val status = BusLine1DBManager.updateBusLine(busLine!!)
        if (status) {
            PhotoDB.getInstance().deleteByStopIdMyId("", busLine.taskMyId)
            PhotoDB.getInstance().savePhotoList(photos, "", busLine.taskMyId)
            CommonToast.showShortToast("数据保存成功")
            activity?.finish()
        } else {
            CommonToast.showShortToast("数据保存失败")
        }
    }
}
