/*
 * Edits one bus-line station inside a collection task: station and board names, location features,
 * line name with first and last stop, remarks, and seven photo grids. The adapter for each grid is
 * tied to a photo type number (102, 104–109). A tap stores that number in currentPhotoType, and
 * every later callback uses getAdapter to find the grid again: onTakePhotoResult for a new shot,
 * toCrop and the 6709 branch for line photos, and onActivityResult for viewer results. initData
 * fills the views from the host BusLineActivity's current station and PhotoDB. save checks the
 * input and writes the station and its photos. On commit it then opens the next station.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.androidquery.callback.AjaxStatus
import com.androidquery.callback.BitmapAjaxCallback
import com.autonavi.camera.CommonPhoto
import com.soundcloud.android.crop.Crop
import com.autonavi.paipai.common.ConApplication
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.autonavi.paipai.common.utils.LocationUtils
import com.autonavi.paipai.common.utils.NoteUtils
import com.autonavi.photosdk.entity.PhotoParams
import com.autonavi.photosdk.entity.PhotoSize
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack
import com.autonavi.photosdk.utils.FilesUtils
import com.sh.collection.PaiPaiApplication
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.collectiondata.utils.AqueryUtil
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R
import java.io.File
import java.io.FileOutputStream

/**
 * 线路:站点采集Fragment
 */
class BusLineStartFragment(): BaseTakePhotoFragment() {

    /**
     * Selects the grid in getAdapter and is copied onto every new or returned photo. It is 0 until
     * the first tap, and getAdapter treats 0 as the 104 grid.
     */
    private var currentPhotoType = 0  // 当前图片类型
    /**
     * Only holderItemClick sets this. It keeps the value from the last 104/105 tap even after a
     * tap on another grid.
     */
    private var currentPosition = -1  // 当前点击的照片位置（用于104、105）
    /**
     * edit_name carries the station name and edit_name1 the board name, as read back in initData
     * and written in save.
     */
    private lateinit var edit_name: EditText
    private lateinit var edit_name1: EditText
    private lateinit var edit_line_name: EditText
    private lateinit var edit_first_name: EditText
    private lateinit var edit_last_name: EditText
    /**
     * When checked the station has no board: save sets board_status to 1 and skips every board and
     * line check.
     */
    private lateinit var cb_station: CheckBox // 布局视图是否显示站牌
    /**
     * When checked the line section is skipped: save sets line_status to 1 and does not require
     * line names or line photos.
     */
    private lateinit var cb_line: CheckBox  // 布局视图是否显示线路信息
    private lateinit var tv_hint: TextView // 提示文字视图
    /**
     * Internal rather than private, so it is visible across the module. Its text holds the
     * location features joined by "|", and save splits them back on the same character.
     */
    internal lateinit var tv_location_type: TextView

    // 适配器
    private lateinit var adapter_zdqjz: BuslineItemPhotoAdapter
    /**
     * Type mapping used by getAdapter: zdqjz 104, zzzfmz 105, xlzpz 106, other 107, cljzz 108,
     * clnjz 109, cnxlz 102.
     */
    private lateinit var adapter_zzzfmz: BuslineItemPhotoAdapter
    private lateinit var adapter_xlzpz: BuslineItemPhotoAdapter
    private lateinit var adapter_other: BuslineItemPhotoAdapter
    private lateinit var adapter_cljzz: BuslineItemPhotoAdapter
    private lateinit var adapter_clnjz: BuslineItemPhotoAdapter
    private lateinit var adapter_cnxlz: BuslineItemPhotoAdapter



    /**
     * initView must run first because the other two steps use its lateinit fields. initListener
     * runs before initData, so a checkbox that initData sets to checked already fires the listener
     * and hides the tagged views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.fragment_busline_start, container, false)
        initView(fragmentView)
        initListener(fragmentView)
        initData(fragmentView)

        return fragmentView
    }

    private fun initView(fragmentView: View) {
        cb_station = fragmentView.findViewById(R.id.cb_station)
        cb_line = fragmentView.findViewById(R.id.cb_line)
        tv_location_type = fragmentView.findViewById(R.id.tv_location_type)
        edit_name = fragmentView.findViewById(R.id.edit_name)
        edit_name1 = fragmentView.findViewById(R.id.edit_name1)
        edit_line_name = fragmentView.findViewById(R.id.edit_line_name)
        edit_first_name = fragmentView.findViewById(R.id.edit_first_name)
        edit_last_name = fragmentView.findViewById(R.id.edit_last_name)
        tv_hint = fragmentView.findViewById(R.id.tv_hint)
        val recyclerView1 = fragmentView.findViewById<RecyclerView>(R.id.rv_zdqjz)
        val rv_zzzfmz = fragmentView.findViewById<RecyclerView>(R.id.rv_zzzfmz)
        val rv_xlzpz = fragmentView.findViewById<RecyclerView>(R.id.rv_xlzpz)
        val rv_other = fragmentView.findViewById<RecyclerView>(R.id.rv_other)
        val rv_cljzz = fragmentView.findViewById<RecyclerView>(R.id.rv_cljzz)
        val rv_clnjz = fragmentView.findViewById<RecyclerView>(R.id.rv_clnjz)
        val rv_cnxlz = fragmentView.findViewById<RecyclerView>(R.id.rv_cnxlz)

        // All seven grids show four photos per row.
        recyclerView1.layoutManager = GridLayoutManager(activity, 4)
        rv_zzzfmz.layoutManager = GridLayoutManager(activity, 4)
        rv_xlzpz.layoutManager = GridLayoutManager(activity, 4)
        rv_other.layoutManager = GridLayoutManager(activity, 4)
        rv_cljzz.layoutManager = GridLayoutManager(activity, 4)
        rv_clnjz.layoutManager = GridLayoutManager(activity, 4)
        rv_cnxlz.layoutManager = GridLayoutManager(activity, 4)

        adapter_zdqjz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 6, activity, true)
        adapter_zzzfmz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 6, activity, true)
        adapter_xlzpz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_other = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_cljzz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_clnjz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
        adapter_cnxlz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)

        // Only these two grids get labels. initData turns each label into a placeholder Photo, so
        // the label count fixes the slot count, which onTakePhotoResult and onActivityResult
        // compare currentPosition against.
        adapter_zdqjz.setHolderTextList(arrayListOf("正向车流", "逆向车流", "周边环境"))
        adapter_zzzfmz.setHolderTextList(arrayListOf("正面照", "反面照", "其他面"))

        recyclerView1.adapter = adapter_zdqjz
        rv_zzzfmz.adapter = adapter_zzzfmz
        rv_xlzpz.adapter = adapter_xlzpz
        rv_other.adapter = adapter_other
        rv_cljzz.adapter = adapter_cljzz
        rv_clnjz.adapter = adapter_clnjz
        rv_cnxlz.adapter = adapter_cnxlz

        // 确定提交
        fragmentView.findViewById<TextView>(R.id.tv_sure).setOnClickListener (object : View.OnClickListener{
            // Submit: full validation, then the next station is opened.
            override fun onClick(v: View?) {
                save(true)
            }
        })

        // 退回保存
        fragmentView.findViewById<TextView>(R.id.tv_back).setOnClickListener (object : View.OnClickListener{
            // Save without committing: only the emoji and located-photo rules that don't depend on
            // needCommit apply, and all fragments are closed afterwards.
            override fun onClick(v: View?) {
                save(false)
            }
        })
    }

    private fun initListener(fragmentView:View) {
        //  位置特征选择
        tv_location_type.setOnClickListener(BusLineStartFragmentInitListener(this))

        //  控制组件是否显示
        cb_station.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Checking the board box hides both the board part (tag 1) and the line part (tag
                // 2), because the line data belongs to the board.
                if (isChecked) { // 勾选后，布局中设置了Tag为1和2的组件全部隐藏
                    findView1(fragmentView, false)
                    findView2(fragmentView, false)
                } else {
                    // Unchecking shows the board part again, but the line part reappears only if
                    // the line box is also unchecked.
                    findView1(fragmentView, true)
                    if (!cb_line.isChecked) {
                        findView2(fragmentView, true)
                    }
                }
            }
        })
        // This box only toggles the tag-2 views.
        cb_line.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    findView2(fragmentView, false)
                } else {
                    findView2(fragmentView, true)
                }
            }
        })
        fragmentView.findViewById<TextView>(R.id.tv3).setOnClickListener {
            // The !! throws if the fragment is no longer attached when the dialog is opened.
            AlertDialog.Builder(activity!!)
                    .setMessage("需输入线路实际首站的名称")
                    .setPositiveButton("确定", null)
                    .show()
        }
        fragmentView.findViewById<TextView>(R.id.tv4).setOnClickListener {
            AlertDialog.Builder(activity!!)
                    .setMessage("需输入线路实际末站的名称")
                    .setPositiveButton("确定", null)
                    .show()
        }

        // 图片点击监听
        initImgListener()
    }

    /**
     * The two labelled grids use holderItemClick, which works on single slots. The free grids use
     * itemClick, which views the whole list or appends new photos.
     */
    private fun initImgListener() {
        // 站点全景照：单击后打开相机拍照；打开照片
        adapter_zdqjz.setItemPhotoClickListener { _: Int, photoIndex: Int -> holderItemClick(photoIndex, 104) }

        // 站牌照片：单击后打开相机拍照；打开照片
        adapter_zzzfmz.setItemPhotoClickListener { _: Int, photoIndex: Int -> holderItemClick(photoIndex, 105) }

        adapter_xlzpz.setItemPhotoClickListener { _: Int, photoIndex: Int ->itemClick(photoIndex, 106) }

        adapter_other.setItemPhotoClickListener { _: Int, photoIndex: Int -> itemClick(photoIndex, 107) }

        adapter_cljzz.setItemPhotoClickListener { _: Int, photoIndex: Int -> itemClick(photoIndex, 108) }

        adapter_clnjz.setItemPhotoClickListener { _: Int, photoIndex: Int -> itemClick(photoIndex, 109) }

        adapter_cnxlz.setItemPhotoClickListener { _: Int, photoIndex: Int -> itemClick(photoIndex, 102) }
    }

    private fun getStation(): BusLineTaskVO.BusLineTaskStationBO? {
        // Assumes the host activity is BusLineActivity; the cast throws otherwise. This may return
        // null, and initData then leaves every view empty.
        return (activity as BusLineActivity).currentStation
    }

    internal fun getBusLine(): BusLineTaskVO? {
        return (activity as BusLineActivity).busLineTaskVO
    }

    // 初始化数据
    private fun initData(fragmentView:View) {
        // Nothing is filled when there is no current station, including the next-stop hint and the
        // read-only lock.
        val bo = getStation()
        if (bo != null) {
            edit_name.setText(bo.stationName)
            // 站点全景照
            val stopList3 = PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 104)
            // Slot merge: start with one placeholder per label, then put each stored photo with
            // tag ≥ 0 in place of the placeholder at that index, and append photos with tag -1.
            // Example: labels A,B,C with stored photos tag 1 and tag -1 give [A, photo1, C,
            // extra]. Each tag must be below the current list size, or removeAt throws.
            val list3 = java.util.ArrayList<Photo>()
            val textList3 = adapter_zdqjz.holderTextList
            for (i in textList3) {
                list3.add(Photo(i))
            }
            for (photo in stopList3) {
                if (photo.tag > -1) {
                    list3.removeAt(photo.tag)
                    list3.add(photo.tag, photo)
                } else {
                    list3.add(photo)
                }
            }
            adapter_zdqjz.setList(list3)

            // board_status 1 marks "no board". The 105 and 106 photos are then not loaded, so
            // those grids keep their empty lists and the 105 grid has no placeholders.
            if (bo.board.board_status == 1) {
                cb_station.isChecked = true
            } else {
                cb_station.isChecked = false
                // 站牌照片
                val stopList = PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 105)
                // Same slot merge as for the panorama grid, here with the three board-face labels.
                val list2 = java.util.ArrayList<Photo>()
                val textList2 = adapter_zzzfmz.holderTextList
                for (i in textList2) {
                    list2.add(Photo(i))
                }
                for (photo in stopList) {
                    if (photo.tag > -1) {
                        list2.removeAt(photo.tag)
                        list2.add(photo.tag, photo)
                    } else {
                        list2.add(photo)
                    }
                }
                adapter_zzzfmz.setList(list2)

                // line_status 1 skips loading the 106 line photos, leaving that grid empty.
                if (bo.board.line_status == 1) {
                    cb_line.isChecked = true
                } else {
                    cb_line.isChecked = false
                    // 线路照片
                    val lineList = PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 106)
                    adapter_xlzpz.setList(lineList)
                }
            }

            // Board name and location features are filled even when the board box is checked, and
            // save then leaves them unchanged.
            edit_name1.setText(bo.board.boardName)
            // 位置特征
            val builder = StringBuilder()
            val locationFeatureList = bo.board.locationFeature
            if (locationFeatureList != null) {
                for (i in locationFeatureList.indices) {
                    builder.append(locationFeatureList[i])
                    if (i != locationFeatureList.size - 1) {
                        builder.append("|")
                    }
                }
            }
            tv_location_type.text = builder.toString()

            val busLineTaskBO = getBusLine()
            if (busLineTaskBO != null) {
                // A line that already has a lineId keeps its name locked. The first and last stop
                // fields stay editable.
                if (!TextUtils.isEmpty(busLineTaskBO.lineId)) {
                    edit_line_name.isEnabled = false
                }
                edit_line_name.setText(busLineTaskBO.lineKeyName)
                edit_first_name.setText(busLineTaskBO.firstStation)
                edit_last_name.setText(busLineTaskBO.lastStation)
            }

            // 图片真实数据
            // 其他
            adapter_other.setList(PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 107))
            // 车辆进站照片
            adapter_cljzz.setList(PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 108))
            // 内景照片
            adapter_clnjz.setList(PhotoDB.getInstance().getPicsByStopIdAndType(bo.taskStationId, 109))
            // Type 102 photos are looked up by taskMyId, not by station. save also stores them
            // with an empty station id, so every station of the task shows the same set.
            adapter_cnxlz.list = PhotoDB.getInstance().getPicsByMyIdAndType(bo.taskMyId, 102)
            adapter_cnxlz.notifyDataSetChanged()

            // 站次备注
            val edit_remarks = fragmentView.findViewById<EditText>(R.id.edit_remarks)
            edit_remarks?.setText(bo.station_remark)
            // The hint is shown only when a next station exists and has a non-empty name.
            tv_hint.visibility = View.GONE
            val nextStation = StationDBManager.queryNextStation(bo.taskStationId, bo.taskMyId)
            if (nextStation != null && nextStation.stationName != null && nextStation.stationName != "") {
                tv_hint.text = "下一站：${nextStation.stationName}"
                tv_hint.visibility = View.VISIBLE
            }
            // 已提交状态：禁止编辑
            if (bo.collectStatus == 2) {
                // The name, board-name, remark and location-type views stay usable, as does
                // tv_back. save then takes its collectStatus == 2 branch, which rewrites only
                // those fields.
                cb_line.isEnabled = false
                cb_station.isEnabled = false
                edit_line_name.isEnabled = false
                edit_first_name.isEnabled = false
                edit_last_name.isEnabled = false
                fragmentView.findViewById<TextView>(R.id.tv_sure)?.visibility = View.GONE

                // Clearing every photo listener stops camera, viewer and crop flows, so the photo
                // lists cannot change after submission.
                adapter_zdqjz.setItemPhotoClickListener(null)
                adapter_zzzfmz.setItemPhotoClickListener(null)
                adapter_xlzpz.setItemPhotoClickListener(null)
                adapter_other.setItemPhotoClickListener(null)
                adapter_cljzz.setItemPhotoClickListener(null)
                adapter_clnjz.setItemPhotoClickListener(null)
                adapter_cnxlz.setItemPhotoClickListener(null)
            }
        }
    }

    // 站点全景照和站牌照片点击事件
    private fun holderItemClick(photoIndex: Int, type: Int) {
        // The slot is stored first so that onTakePhotoResult and onActivityResult know which
        // slot to fill or restore.
        currentPosition = photoIndex
        currentPhotoType = type
        // Tapping past the list opens the camera for an appended photo. A slot holding a real
        // photo (no holderText) opens the viewer with just that photo at index 0. A placeholder
        // slot opens the camera.
        if (photoIndex < getAdapter().list.size) {
            val photo = getAdapter().list[photoIndex]
            if (photo.holderText == null) {
                val list = ArrayList<Photo>()
                list.add(photo)
                val map = HashMap<String, Any>()
                map["index"] = 0
                map["images"] = list
                map["needLocation"] = true
                lookImage(map)
            } else {
                startTakePhoto(CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo()))
            }
        } else {
            startTakePhoto(CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo()))
        }
    }

    // 照片点击事件
    private fun itemClick(photoIndex: Int, type: Int) {
        // currentPosition is left unchanged here, because the free grids do not use slots.
        currentPhotoType = type
        // An existing photo opens the viewer over the whole list at that index. The viewer result
        // (1112) replaces the list, so deletions made there carry over.
        if (photoIndex < getAdapter().list.size) {
            val map = HashMap<String, Any>()
            map["index"] = photoIndex
            map["images"] = getAdapter().list
            map["needLocation"] = true
            lookImage(map)
        } else if (currentPhotoType == 102) {
            val cps = ArrayList<CommonPhoto>()
            getAdapter().list.forEach {
                val commonPhoto = CommonPhoto()
                commonPhoto.path = it.fileName
                cps.add(commonPhoto)
            }
            startTakePhoto(CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo()), currentPhotoType, cps);
        } else {
            startTakePhoto(CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo()))
        }
    }

    /**
     * 显示布局中Tag=1的组件
     *
     * @param view 布局
     * @param flag 是否显示
     */
    private fun findView1(view: View?, flag: Boolean) {
        // Walks the whole view tree recursively. Layout tags are strings, so the match is against
        // "1". A ViewGroup that matches is toggled itself, and its children are still visited and
        // can be toggled too.
        if (view == null) return
        if (view is ViewGroup) {
            val view2 = view
            if (view2.tag == "1") {
                if (flag) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            val count = view2.childCount
            for (i in 0 until count) {
                findView1(view2.getChildAt(i), flag)
            }
        } else {
            if (view.tag == "1") {
                if (flag) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            return
        }
    }

    /**
     * 显示布局中Tag=2的组件
     *
     * @param view 布局
     * @param flag 是否显示
     */
    private fun findView2(view: View?, flag: Boolean) {
        // Same walk as findView1, but matching views tagged "2", the line-information part.
        if (view == null) return
        if (view is ViewGroup) {
            val view2 = view
            if (view2.tag == "2") {
                if (flag) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            val count = view2.childCount
            for (i in 0 until count) {
                findView2(view2.getChildAt(i), flag)
            }
        } else {
            if (view.tag == "2") {
                if (flag) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
            return
        }
    }

    override fun onTakePhotoResult(photo: Photo) {
        // The photo takes the type of the tapped grid. getAdapter then selects the same grid, so
        // the photo lands where it was taken.
        photo.photoType = currentPhotoType
        val mAdapter = getAdapter()
        // For the two fixed-slot groups, the new photo replaces what sits at the tapped slot, the
        // placeholder or the photo being retaken. Its tag records that slot so initData can put it
        // back in the same place. A tap past the slots appends the photo instead.
        val inSlot = (currentPhotoType == 104 || currentPhotoType == 105) && currentPosition < mAdapter.holderTextList.size
        // A retaken slot photo sits at currentPosition and is replaced there below.
        retakenPhoto(mAdapter.list, photo)?.let { if (!inSlot) mAdapter.list.remove(it) }
        if (inSlot) {
            mAdapter.list.removeAt(currentPosition)
            photo.tag = currentPosition
            mAdapter.list.add(currentPosition, photo)
        } else {
            mAdapter.list.add(photo)
        }
        mAdapter.notifyDataSetChanged()
        // Only type 106 goes on to cropping. Because 106 photos are always appended, the photo to
        // crop is last in the list, which the 6709 branch relies on.
        toCrop(photo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1112 and -2 are checked before requestCode, so any request that returns these result
        // codes is handled here.
        if (resultCode == 1112) {
            // 查看照片返回
            val list = data!!.getSerializableExtra("images") as ArrayList<Photo>
            list.forEach {
                it.photoType = currentPhotoType
            }
            val mAdapter = getAdapter()
            // Free grids take the viewer's list as the new full list.
            if (currentPhotoType != 104 && currentPhotoType != 105) {
                mAdapter.list.clear()
                mAdapter.list.addAll(list)
                mAdapter.notifyDataSetChanged()
            } else {
                // Slot grids: the slot is emptied first. If the viewer returned a photo, the first
                // one goes back into that slot. If it returned none and the slot has a label, the
                // placeholder is restored. Example: deleting the photo in slot 2 of the 104 grid
                // brings back the "周边环境" placeholder. An appended extra past the labels is simply
                // dropped.
                mAdapter.list.removeAt(currentPosition)
                if (list.size > 0) {
                    mAdapter.list.add(currentPosition, list[0])
                } else if (currentPosition < mAdapter.holderTextList.size) {
                    mAdapter.list.add(currentPosition, Photo(mAdapter.holderTextList[currentPosition]))
                }
                mAdapter.notifyDataSetChanged()
            }
        } else if (resultCode == -2) {
            // The CommonPhoto list replaces the grid's list completely, each item converted with
            // the current type.
            val list = data!!.getSerializableExtra("list1") as ArrayList<CommonPhoto>
            getAdapter().list.clear()
            for (photo in list) {
                getAdapter().list.add(createPhoto(photo, currentPhotoType))
            }
            getAdapter().notifyDataSetChanged()
        } else if (requestCode == 6709) {
            // 裁剪返回
            val mAdapter = getAdapter()
            // The photo being cropped is taken as the last one in the list; see onTakePhotoResult.
            val photo = mAdapter.list.last()
            val photoFile = File(photo.fileName)
            // The temporary copy that toCrop wrote is removed whether or not the crop succeeded.
            val tempFile = File(photoFile.parent + "/123.jpg")
            if (tempFile.exists()) {
                tempFile.delete()
            }
            // -1 is Activity.RESULT_OK. On cancel the original "_gd0" file stays and the photo is
            // not changed.
            if (resultCode == -1) {
                val params = PhotoParams()
                // Dropping "_gd0" gives the same name toCrop used as the crop destination, so
                // "p_gd0.jpg" becomes "p.jpg". The "_gd0" file is deleted; createEncryptPhoto
                // writes the cropped photo back under that "_gd0" name, which the photo keeps.
                params.fileName = photoFile.name.replace("_gd0", "")
                // The cropped image is re-encrypted at size M under the original photo's UUID.
                params.photoSize = PhotoSize.M
                params.allPath = photoFile.parent + "/" + params.fileName
                params.path = photoFile.parent
                params.UUID = photo.UUID
                if (photoFile.exists()) {
                    photoFile.delete()
                }
                FilesUtils.createEncryptPhoto(params, BusLineStartFragmentPhotoCallBack(mAdapter))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // 获取当前适配器
    private fun getAdapter(): BuslineItemPhotoAdapter {
        // Defaults to the 104 grid for type 0 or any number not listed below.
        var mAdapter = adapter_zdqjz
        when (currentPhotoType) {
            102 -> mAdapter = adapter_cnxlz
            104 -> mAdapter = adapter_zdqjz
            105 -> mAdapter = adapter_zzzfmz
            106 -> mAdapter = adapter_xlzpz
            107 -> mAdapter = adapter_other
            108 -> mAdapter = adapter_cljzz
            109 -> mAdapter = adapter_clnjz
        }
        return mAdapter
    }

    override fun reTakePhoto(uuid: String) {
        // The camera starts and the old photo is replaced, and its file deleted, only when the
        // new photo arrives.
        startTakePhoto(CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo()));
    }

    /**
     * Clears the pending retake id, so a cancelled retake leaves no UUID behind.
     */
    override fun onCancelTakePhoto() {
        retakeUuid = null
    }

    // 裁剪
    private fun toCrop(photo: Photo) {
        // Only line photos (106) are cropped; every other type returns here.
        if (photo.photoType != 106) return
        // The photo is loaded through AQuery with a target width of 1200 and is not kept in the
        // memory cache. A null bitmap ends the flow, and the photo stays uncropped.
        AqueryUtil.getInstance(ConApplication.context).id(ImageView(activity))
                .image(File(photo.fileName), false, 1200, object : BitmapAjaxCallback() {
                    override fun callback(url: String, iv: ImageView, bm: Bitmap?, status: AjaxStatus) {
                        if (bm == null) return
                        // The decoded bitmap is written as JPEG quality 100 to a fixed 123.jpg
                        // next to the photo. Every crop reuses this name, and the 6709 branch
                        // deletes it.
                        val file = File(File(photo.fileName).parent + "/123.jpg")
                        val fOut = FileOutputStream(file)
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                        fOut.close()
                        val destination = Uri.fromFile(File(photo.fileName.replace("_gd0", "")))
                        // Crop reports back through onActivityResult with its request code 6709.
                        // The destination is the photo name without "_gd0", which the 6709 branch
                        // derives again.
                        Crop.of(Uri.fromFile(file), destination).start(activity, this@BusLineStartFragment)
                    }
                }, FilesUtils.getByteCount(photo.fileName))
    }

    // 保存
    private fun save(needCommit: Boolean) {
        // Checks run in a fixed order. The first failure shows a toast and returns, so nothing is
        // written.
        if (needCommit) {
            if (edit_name.text.toString() == "") {
                CommonToast.showShortToast("站点名称不能为空")
                return
            }
            val size2 = adapter_zdqjz.list.size
            for (i in 0 until size2) {
                val photo = adapter_zdqjz.list[i]
                // Slots 0–2 are exactly the three labelled panorama slots, so all of them need a
                // real photo. Appended extras are not checked.
                if (i in 0..2) {
                    if (photo.fileName == null) {
                        CommonToast.showShortToast("站点全景照不能为空")
                        return
                    }
                }
            }
            // Board fields and photos are required only when the station has a board.
            if (!cb_station.isChecked) {
                if (edit_name1.text.toString() == "") {
                    CommonToast.showShortToast("站桩名称不能为空")
                    return
                }
                if (tv_location_type.text.toString() == "") {
                    CommonToast.showShortToast("位置特征不能为空")
                    return
                }
                val size = adapter_zzzfmz.list.size
                for (i in 0 until size) {
                    val photo = adapter_zzzfmz.list[i]
                    // Only the front and back slots are required; the third board slot may stay a
                    // placeholder.
                    if (i in 0..1) {
                        if (photo.fileName == null) {
                            CommonToast.showShortToast("站桩照片不能为空")
                            return
                        }
                    }
                }
                // Line name, first and last stop, and at least one line photo are required only
                // when the line box is unchecked.
                if (!cb_line.isChecked) {
                    if (edit_line_name.text.toString() == "") {
                        CommonToast.showShortToast("线路名称不能为空")
                        return
                    }
                    if (edit_first_name.text.toString() == "") {
                        CommonToast.showShortToast("首站名称不能为空")
                        return
                    }
                    if (edit_last_name.text.toString() == "") {
                        CommonToast.showShortToast("末站名称不能为空")
                        return
                    }
                    if (adapter_xlzpz.list.size == 0) {
                        CommonToast.showShortToast("线路站牌照不能为空")
                        return
                    }
                }
            }
            if (adapter_cljzz.list.size == 0) {
                CommonToast.showShortToast("车辆进站照不能为空")
                return
            }
            if (adapter_clnjz.list.size == 0) {
                CommonToast.showShortToast("车辆内景照不能为空")
                return
            }
        }
        // This runs for both commit and save-back. A missing remarks view counts as no emoji.
        if (EmojiFilter.containsEmoji(edit_name.text.toString()) || EmojiFilter.containsEmoji(edit_name1.text.toString()) || EmojiFilter.containsEmoji(edit_first_name.text.toString()) || EmojiFilter.containsEmoji(edit_last_name.text.toString()) || EmojiFilter.containsEmoji(view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString())) {
            CommonToast.showShortToast("存在表情符，请修改")
            return
        }
        // Without a current station, save returns silently after validation.
        val station = getStation() ?: return
        // An already submitted station only rewrites its text fields. Photos, statuses and the
        // next station are not touched, and all fragments are closed.
        if (station.collectStatus == 2) {
            station.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
            station.stationName = edit_name.text.toString()
            station.board.boardName = edit_name1.text.toString()
            val type = tv_location_type.text.toString()
            if (!TextUtils.isEmpty(type)) {
                station.board.locationFeature = type.split("|")
            } else {
                station.board.locationFeature = ArrayList()
            }
            if (StationDBManager.updateStation(station)) {
                CommonToast.showShortToast("数据保存成功")
            }
            (activity as BusLineActivity).removeAllFragment()
            return
        }
        // Slot grids contribute only real photos, not placeholders. Type 102 photos stay out of
        // this list and are stored by task further below.
        val photoList = ArrayList<Photo>()
        val list1 = ArrayList<Photo>()

        adapter_zdqjz.list.forEach {
            if (it.fileName != null) {
                list1.add(it)
            }
        }
        photoList.addAll(list1)
        val list2 = ArrayList<Photo>()
        adapter_zzzfmz.list.forEach {
            if (it.fileName != null) {
                list2.add(it)
            }
        }
        photoList.addAll(list2)
        photoList.addAll(adapter_xlzpz.list)
        photoList.addAll(adapter_other.list)
        photoList.addAll(adapter_cljzz.list)
        photoList.addAll(adapter_clnjz.list)
        val collStatusBuilder = StringBuilder()
        collStatusBuilder.append("start save photos----\n")
        photoList.forEach {
            // A photo counts as located when its y exceeds 15. The last such photo in list order
            // decides collTime, and for added stations (isAdd 1) it also moves the station's
            // coordinates to that photo.
            if (it.y > 15) {
                station.collTime = it.time
                if(station.isAdd == 1){
                    station.x = it.x
                    station.y = it.y
                }
            }
            collStatusBuilder.append(it.fileName)
                    .append("--")
                    .append(File(it.fileName).exists())
                    .append("\n")
        }
        // Writes a log of each photo path and whether its file exists, for both commit and
        // save-back.
        NoteUtils.writeToFile(Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData" + "/log", "photo", collStatusBuilder.toString())
        // collTime is never reset here, so a value kept from an earlier save also meets this rule.
        // Save-back skips the rule.
        if (station.collTime == 0L && needCommit) {
            CommonToast.showShortToast("至少存在一张定位成功的照片")
            return
        }
        station.adcode = PaiPaiApplication.getUserInfo().adcode
        if (needCommit) {
            station.collectStatus = 2
        }
        station.stationName = edit_name.text.toString()
        // With the board box checked, board name, features and line_status keep their stored
        // values.
        if (cb_station.isChecked) {
            station.board.board_status = 1
        } else {
            station.board.board_status = 0
            station.board.boardName = edit_name1.text.toString()
            val type = tv_location_type.text.toString()
            if (!TextUtils.isEmpty(type)) {
                station.board.locationFeature = type.split("|")

            } else {
                station.board.locationFeature = ArrayList()
            }
            if (cb_line.isChecked) {
                station.board.line_status = 1
            } else {
                station.board.line_status = 0      // 全部未选中
            }
        }
        station.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
        // Photos are written only after the station update succeeds. Each set is deleted before it
        // is saved, so photos removed in the UI also leave the database.
        if (StationDBManager.updateStation(station)) {
            PhotoDB.getInstance().deleteByStopIdMyId(station.taskStationId, station.taskMyId)
            PhotoDB.getInstance().savePhotoList(photoList, station.taskStationId, station.taskMyId)
            PhotoDB.getInstance().deleteByMyIdAndType(station.taskMyId, 102)
            PhotoDB.getInstance().savePhotoList(adapter_cnxlz.list, "", station.taskMyId)

            CommonToast.showShortToast("数据保存成功")
            // 保存线路名首站末站
            if (!cb_line.isChecked) {
                if (!cb_station.isChecked) {
                    val busLineTaskBO = getBusLine()
                    if (busLineTaskBO != null) {
                        busLineTaskBO.lineKeyName = edit_line_name.text.toString()
                        busLineTaskBO.firstStation = edit_first_name.text.toString()
                        busLineTaskBO.lastStation = edit_last_name.text.toString()
                        BusLine1DBManager.updateBusLine(busLineTaskBO)
                    }
                }
            }

            // 查询下一个站是否存在
            if (needCommit) {
                LocationUtils.getInstance().setRecord(true, "")
                // On commit the next station is reused if it exists and gets collectStatus 1. Its
                // currentType becomes 2 unless it is 3. Otherwise a new station is built from the
                // line and inserted. The host activity then opens it.
                var bo = StationDBManager.queryNextStation(station.taskStationId, station.taskMyId)
                if (bo == null) {// 创建站次
                    bo = BusLineTaskVO.BusLineTaskStationBO.createBusLineTaskStationBO(getBusLine(), 2)
                    bo!!.collectStatus = 1
                    StationDBManager.insertStation(bo)
                } else { // 执行下一站
                    if (bo.currentType != 3) {
                        bo.currentType = 2
                    }
                    bo.collectStatus = 1
                    StationDBManager.updateStation(bo)
                }
                if (bo != null) {
                    (activity as BusLineActivity).startFragment(bo)
                }
            } else { // 退回重采或其他保存情况
                (activity as BusLineActivity).removeAllFragment()
            }
        } else {
            // When the station update fails, no photos or line data are written and the fragment
            // stays open.
            CommonToast.showShortToast("数据保存失败")
        }
    }
}
