/*
 * Collects the end-station record of a bus line task: station and board names, board position
 * features, line name with first and last stations, a stop reason, and six photo grids.
 * onCreateView builds the views, wires the listeners, then fills them from the host
 * BusLineActivity's current station and line and from PhotoDB. A photo click stores
 * currentPhotoType (and currentPosition for the two slot grids). Later camera, viewer and crop
 * results use that shared state, through getAdapter, to reach the right grid. save validates on
 * commit and writes station, line and photos to the database, then either finishes into the task
 * list or removes the fragments.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.app.Activity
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
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.autonavi.photosdk.utils.FilesUtils
import com.sh.collection.PaiPaiApplication
import com.sh.collectiondata.adapter.BuslineItemPhotoAdapter
import com.sh.collectiondata.bean.Photo
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.PhotoDB
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity
import com.sh.collectiondata.utils.AqueryUtil
import com.sh.collectiondata.utils.CollectionDataPublicUtil
import com.sh.paipai.R

import java.io.File
import java.io.FileOutputStream

class BusLineCrossEndFragment : BaseTakePhotoFragment() {
	/**
	 * Type code of the grid touched last; getAdapter maps it to an adapter, and the initial 0
	 * falls back to adapter_zdqjz.
	 */
	private var currentPhotoType: Int = 0

	private lateinit var cb_station: CheckBox
	private lateinit var cb_line: CheckBox
	private lateinit var edit_name: EditText
	private lateinit var edit_name1: EditText
	private lateinit var edit_line_name: EditText
	private lateinit var edit_first_name: EditText
	private lateinit var edit_last_name: EditText
	private lateinit var tv_hint: TextView
	private lateinit var radioGroup: RadioGroup
	internal lateinit var tv_location_type: TextView
	private lateinit var adapter_zdqjz: BuslineItemPhotoAdapter
	private lateinit var adapter_zzzfmz: BuslineItemPhotoAdapter
	private lateinit var adapter_xlzpz: BuslineItemPhotoAdapter
	private lateinit var adapter_other: BuslineItemPhotoAdapter
	private lateinit var adapter_cllzz: BuslineItemPhotoAdapter
	private lateinit var adapter_cnxlz: BuslineItemPhotoAdapter
	/**
	 * Slot index inside a slot grid (zdqjz or zzzfmz); only holderItemClick sets it, so it stays
	 * -1 until such a grid is clicked.
	 */
	private var currentPosition: Int = -1
	/**
	 * Read by initData during onCreateView, so setPageType must run before the view is created to
	 * have any effect there; 0 also makes the reason mandatory on commit and resets later stations
	 * on save.
	 */
	private var pageType = 0

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_busline_cross_end, container, false)

		// initView must run first because the listeners use its lateinit fields; initData runs
		// last so its checkbox changes fire the listeners that hide the tagged sections.
		initView(view)
		initListener(view)
		initData(view)

		return view
	}

	private fun initView(view: View) {
		cb_station = view.findViewById(R.id.cb_station) as CheckBox
		cb_line = view.findViewById(R.id.cb_line) as CheckBox
		tv_location_type = view.findViewById(R.id.tv_location_type) as TextView
		edit_name = view.findViewById(R.id.edit_name) as EditText
		edit_name1 = view.findViewById(R.id.edit_name1) as EditText
		edit_line_name = view.findViewById<View>(R.id.edit_line_name) as EditText
		edit_first_name = view.findViewById<View>(R.id.edit_first_name) as EditText
		edit_last_name = view.findViewById<View>(R.id.edit_last_name) as EditText
		tv_hint = view.findViewById(R.id.tv_hint) as TextView
		tv_hint.visibility = View.GONE
		radioGroup = view.findViewById(R.id.radioGroup) as RadioGroup
		// The RecyclerViews stay local; afterwards only their adapters are reached, through the
		// fields.
		val rv_zdqjz = view.findViewById<View>(R.id.rv_zdqjz) as RecyclerView
		val rv_zzzfmz = view.findViewById<View>(R.id.rv_zzzfmz) as RecyclerView
		val rv_xlzpz = view.findViewById<View>(R.id.rv_xlzpz) as RecyclerView
		val rv_other = view.findViewById<View>(R.id.rv_other) as RecyclerView
		val rv_cllzz = view.findViewById<View>(R.id.rv_cllzz) as RecyclerView
		val rv_cnxlz = view.findViewById<View>(R.id.rv_cnxlz) as RecyclerView

		rv_zdqjz.layoutManager = GridLayoutManager(activity, 4)
		rv_zzzfmz.layoutManager = GridLayoutManager(activity, 4)
		rv_xlzpz.layoutManager = GridLayoutManager(activity, 4)
		rv_other.layoutManager = GridLayoutManager(activity, 4)
		rv_cllzz.layoutManager = GridLayoutManager(activity, 4)
		rv_cnxlz.layoutManager = GridLayoutManager(activity, 4)

		adapter_zdqjz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 6, activity, true)
		adapter_zzzfmz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 6, activity, true)
		adapter_xlzpz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
		adapter_other = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
		adapter_cllzz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)
		adapter_cnxlz = BuslineItemPhotoAdapter(ArrayList<Photo>(), 3, activity, true)

		// Each text becomes a placeholder Photo in initData, so these two grids start with three
		// labelled slots (indices 0 to 2) that real photos replace in place.
		adapter_zdqjz.setHolderTextList(arrayListOf("正向车流", "逆向车流", "周边环境"))
		adapter_zzzfmz.setHolderTextList(arrayListOf("正面照", "反面照", "其他面"))

		rv_zdqjz.adapter = adapter_zdqjz
		rv_zzzfmz.adapter = adapter_zzzfmz
		rv_xlzpz.adapter = adapter_xlzpz
		rv_other.adapter = adapter_other
		rv_cllzz.adapter = adapter_cllzz
		rv_cnxlz.adapter = adapter_cnxlz

		// tv_sure commits with the full validation in save; tv_back saves a draft and skips the
		// commit-only checks.
		view.findViewById<View>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				save(true)
			}
		})

		view.findViewById<View>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				save(false)
			}
		})

	}

	private fun initListener(view: View) {
		tv_location_type.setOnClickListener(BusLineCrossEndFragmentClickListener(this@BusLineCrossEndFragment))

		// Checking hides both the tag "1" and tag "2" sections; unchecking shows tag "1" but shows
		// tag "2" only while cb_line is unchecked, so the line section stays hidden while cb_line
		// is checked.
		cb_station.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
				if (isChecked) {
					findView1(view, false)
					findView2(view, false)
				} else {
					findView1(view, true)
					if (!cb_line.isChecked) {
						findView2(view, true)
					}
				}
			}
		})

		// Touches only the tag "2" section, so it can reopen the line section even while
		// cb_station is checked.
		cb_line.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
			override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
				if (isChecked) {
					findView2(view, false)
				} else {
					findView2(view, true)
				}
			}
		})

		view.findViewById<View>(R.id.tv3).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				AlertDialog.Builder(activity!!)
						.setMessage("需输入线路实际首站的名称")
						.setPositiveButton("确定", null).show()
			}
		})

		view.findViewById<View>(R.id.tv4).setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				AlertDialog.Builder(activity!!)
						.setMessage("需输入线路实际末站的名称")
						.setPositiveButton("确定", null).show()
			}
		})

		initImgListener()
	}

	private fun initImgListener() {
		// The slot grids go through holderItemClick and the others through itemClick; the
		// adapter's second callback value is what gets used as the item index, and the constant
		// becomes currentPhotoType.
		adapter_zdqjz.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				holderItemClick(type, 104)
			}
		})

		adapter_zzzfmz.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				holderItemClick(type, 105)
			}
		})

		adapter_xlzpz.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				itemClick(type, 106)
			}
		})

		adapter_other.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				itemClick(type, 107)
			}
		})

		adapter_cllzz.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				itemClick(type, 112)
			}
		})

		adapter_cnxlz.setItemPhotoClickListener(object : BuslineItemPhotoAdapter.OnItemPhotoClickListener {
			override fun OnItemPhotoClick(position: Int, type: Int) {
				itemClick(type, 102)
			}
		})

	}

	fun setPageType(type: Int) {
		pageType = type
	}

	/**
	 * Read through the activity each time, so the fragment must be attached to a BusLineActivity,
	 * or the cast fails.
	 */
	private val station: BusLineTaskVO.BusLineTaskStationBO?
		get() = (activity as BusLineActivity).currentStation

	internal fun getBusLine(): BusLineTaskVO? {
		return (activity as BusLineActivity).busLineTaskVO
	}

	private fun initData(view: View) {
		val station = station
		// With no current station nothing is loaded and every field keeps its layout default.
		if (station != null) {
			// The reason group and ll_reason are shown for pageType 0 or for a station whose
			// stationStatus is 3; otherwise they keep their layout visibility.
			if (pageType == 0 || station.stationStatus == 3) {
				radioGroup.visibility = View.VISIBLE
				view.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
				// Only for added stations: selecting the second radio shows tv_get_off_hint, and
				// any other choice hides it.
				if (station.isAdd == 1) {
					radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
						override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
							val radioButton = group.getChildAt(1) as RadioButton
							if (radioButton.isChecked) {
								view.findViewById<TextView>(R.id.tv_get_off_hint).visibility = View.VISIBLE
							} else {
								view.findViewById<TextView>(R.id.tv_get_off_hint).visibility = View.GONE
							}
						}
					})
				}
			}

			// Other subtype values leave both radios as the layout set them.
			if (station.subtype == 1) {
				(radioGroup.getChildAt(0) as RadioButton).isChecked = true
			} else if (station.subtype == 2) {
				(radioGroup.getChildAt(1) as RadioButton).isChecked = true
			}

			edit_name.setText(station.stationName)
			adapter_cllzz.setList(PhotoDB.getInstance().getPicsByStopIdAndType(station.taskStationId, 112))

			// Rebuilds the slot list: with holders [A, B, C], a stored photo with tag 1 replaces
			// B, giving [A, p, C], while a photo with tag -1 is appended at index 3. A tag must be
			// below the list size or removeAt throws.
			val photos1 = PhotoDB.getInstance().getPicsByStopIdAndType(station.taskStationId, 104)
			val list1 = ArrayList<Photo>()
			for (s in adapter_zdqjz.holderTextList) {
				list1.add(Photo(s))
			}
			for (photo in photos1) {
				if (photo.tag > -1) {
					list1.removeAt(photo.tag)
					list1.add(photo.tag, photo)
				} else {
					list1.add(photo)
				}
			}
			adapter_zdqjz.setList(list1)

			// A board_status of 1 checks cb_station, which fires its listener and hides both
			// sections. In that case the board photos (105) and line photos (106) are not loaded,
			// so those grids stay empty and without placeholders.
			if (station.board.board_status == 1) {
				cb_station.isChecked = true
			} else {
				cb_station.isChecked = false
				val photos2 = PhotoDB.getInstance().getPicsByStopIdAndType(station.taskStationId, 105)
				val list2 = ArrayList<Photo>()
				for (s in adapter_zzzfmz.holderTextList) {
					list2.add(Photo(s))
				}
				for (photo in photos2) {
					if (photo.tag > -1) {
						list2.removeAt(photo.tag)
						list2.add(photo.tag, photo)
					} else {
						list2.add(photo)
					}
				}
				adapter_zzzfmz.setList(list2)

				if (station.board.line_status == 1) {
					cb_line.isChecked = true
				} else {
					cb_line.isChecked = false
					val photos4 = PhotoDB.getInstance().getPicsByStopIdAndType(station.taskStationId, 106)
					adapter_xlzpz.setList(photos4)
				}
			}

			edit_name1.setText(station.board.boardName)

			//标志物地址处理
			var address = ""
			// Joins the features with "|": ["a", "b"] becomes "a|b", and save splits on the same
			// character.
			val strings = station.board.locationFeature
			if (strings != null) {
				for (i in 0..strings.size - 1) {
					address += strings[i]
					if (i != strings.size - 1) {
						address += "|"
					}
				}
			}
			tv_location_type.text = address

			val line = getBusLine()
			if (line != null) {
				// A line that already has a lineId keeps its name read-only; the first and last
				// station fields stay editable here.
				if (!TextUtils.isEmpty(line.lineId)) {
					edit_line_name.isEnabled = false
				}
				edit_line_name.setText(line.lineKeyName)
				edit_first_name.setText(line.firstStation)
				edit_last_name.setText(line.lastStation)
			}

			adapter_other.setList(PhotoDB.getInstance().getPicsByStopIdAndType(station.taskStationId, 107))
			// The 102 photos are looked up by taskMyId and not by station, so they belong to the
			// whole task.
			adapter_cnxlz.list = PhotoDB.getInstance().getPicsByMyIdAndType(station.taskMyId, 102)
			adapter_cnxlz.notifyDataSetChanged()

			val edit_remarks = view.findViewById<View>(R.id.edit_remarks) as EditText?
			if (edit_remarks != null) {
				edit_remarks.setText(station.station_remark)
			}

			// Status 0 or 2 locks the form and removes every photo click listener, so no grid can
			// add or view photos. Status 2 then re-enables the board name and position features,
			// hides tv_sure and freezes the radios, which leaves only the draft save from tv_back.
			if (station.collectStatus == 0 || station.collectStatus == 2) {
				cb_line.isEnabled = false
				cb_station.isEnabled = false
				edit_name1.isEnabled = false
				tv_location_type.isEnabled = false
				edit_line_name.isEnabled = false
				edit_first_name.isEnabled = false
				edit_last_name.isEnabled = false

				adapter_zdqjz.setItemPhotoClickListener(null)
				adapter_zzzfmz.setItemPhotoClickListener(null)
				adapter_xlzpz.setItemPhotoClickListener(null)
				adapter_other.setItemPhotoClickListener(null)
				adapter_cllzz.setItemPhotoClickListener(null)
				adapter_cnxlz.setItemPhotoClickListener(null)
				if (station.collectStatus == 2) {
					edit_name1.isEnabled = true
					tv_location_type.isEnabled = true
					val tv = view.findViewById<View>(R.id.tv_sure) as TextView?
					tv?.visibility = View.GONE

					(radioGroup.getChildAt(0) as RadioButton).isEnabled = false
					(radioGroup.getChildAt(1) as RadioButton).isEnabled = false
				}

			}

		}

	}

	/**
	 * A real photo (holderText null) opens the viewer with just that photo at index 0. A
	 * placeholder slot, or an index past the list, starts the camera instead. currentPosition is
	 * kept so the result can land in that slot.
	 */
	private fun holderItemClick(position: Int, type: Int) {
		currentPosition = position
		currentPhotoType = type
		if (position < getAdapter().list.size) {
			val photo = getAdapter().list.get(position)
			if (photo.holderText == null) {
				val photos = ArrayList<Photo>()
				photos.add(photo)
				val params = HashMap<String, Any>()
				params.put("index", 0)
				params.put("images", photos)
				params.put("needLocation", true)
				lookImage(params)
			} else {
				val savePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
				startTakePhoto(savePath)
			}
		} else {
			val savePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
			startTakePhoto(savePath)
		}
	}

	/**
	 * An existing index opens the viewer over the whole list from that position; otherwise the
	 * camera starts. For 102 the current files are passed along as CommonPhoto paths through the
	 * three-argument startTakePhoto.
	 */
	private fun itemClick(position: Int, type: Int) {
		currentPhotoType = type
		if (position < getAdapter().list.size) {
			val params = HashMap<String, Any>()
			params.put("index", position)
			params.put("images", getAdapter().list)
			params.put("needLocation", true)
			lookImage(params)
		} else {
			if (currentPhotoType == 102) {
				val photos = ArrayList<CommonPhoto>()
				for (photo in getAdapter().list) {
					val commonPhoto = CommonPhoto()
					commonPhoto.path = photo.fileName
					photos.add(commonPhoto)
				}
				val savePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
				startTakePhoto(savePath, currentPhotoType, photos)
			} else {
				val savePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
				startTakePhoto(savePath)
			}
		}
	}

	/**
	 * Walks the whole subtree recursively and toggles every view whose tag equals the String "1".
	 * A group's own tag is checked and its children are still visited, so nested tagged views are
	 * switched too.
	 */
	private fun findView1(view: View?, isEnable: Boolean) {
		if (view == null) {
			return
		}
		if (view is ViewGroup) {
			if (view.getTag() == "1") {
				if (isEnable) {
					view.visibility = View.VISIBLE
				} else {
					view.visibility = View.GONE
				}
			}
			val count = view.childCount
			for (i in 0..count - 1) {
				val cv = view.getChildAt(i)
				findView1(cv, isEnable)
			}
		} else {
			if (view.getTag() == "1") {
				if (isEnable) {
					view.visibility = View.VISIBLE
				} else {
					view.visibility = View.GONE
				}
			}
		}
	}

	/**
	 * Same walk as findView1, but for views tagged with the String "2".
	 */
	private fun findView2(view: View?, isEnable: Boolean) {
		if (view == null) {
			return
		}
		if (view is ViewGroup) {
			if (view.getTag() == "2") {
				if (isEnable) {
					view.visibility = View.VISIBLE
				} else {
					view.visibility = View.GONE
				}
			}
			val count = view.childCount
			for (i in 0..count - 1) {
				val cv = view.getChildAt(i)
				findView2(cv, isEnable)
			}
		} else {
			if (view.getTag() == "2") {
				if (isEnable) {
					view.visibility = View.VISIBLE
				} else {
					view.visibility = View.GONE
				}
			}
		}
	}

	/**
	 * A cancelled capture leaves every grid unchanged.
	 */
	override fun onCancelTakePhoto() {
		retakeUuid = null
	}

	/**
	 * Example: type 104 with currentPosition 1 and three holder texts is inSlot, so index 1 is
	 * replaced and tag 1 is stored, which initData later uses to put the photo back. Any other
	 * capture is appended to the end of the grid.
	 */
	override fun onTakePhotoResult(photo: Photo) {
		photo.photoType = currentPhotoType
		val adapter = getAdapter()
		val inSlot = (currentPhotoType == 104 || currentPhotoType == 105) && currentPosition < adapter.holderTextList.size
		// A retaken slot photo sits at currentPosition and is replaced there below.
		retakenPhoto(adapter.list, photo)?.let { if (!inSlot) adapter.list.remove(it) }
		if (inSlot) {
			adapter.list.removeAt(currentPosition)
			photo.tag = currentPosition
			adapter.list.add(currentPosition, photo)
		} else {
			adapter.list.add(photo)
		}
		adapter.notifyDataSetChanged()

		// Hands the photo to toCrop, which acts only for type 106.
		toCrop(photo)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// 1112 brings back the viewer's edited list. For slot grids, the item at currentPosition
		// is replaced by the first returned photo; if the list comes back empty, the labelled
		// placeholder is restored. For example, deleting the photo in slot 2 puts back
		// Photo(holderTextList[2]). Other grids take the returned list wholesale.
		if (resultCode == 1112) {
			val photos = data!!.getSerializableExtra("images") as ArrayList<Photo>
			for (photo in photos) {
				photo.photoType = currentPhotoType
			}
			val adapter = getAdapter()
			if ((currentPhotoType == 104 || currentPhotoType == 105)) {
				adapter.list.removeAt(currentPosition)
				if (photos.size > 0) {
					adapter.list.add(currentPosition, photos[0])
				} else if (currentPosition < adapter.holderTextList.size) {
					adapter.list.add(currentPosition, Photo(adapter.holderTextList[currentPosition]))
				}
				adapter.notifyDataSetChanged()
			} else {
				adapter.list.clear()
				adapter.list.addAll(photos)
				adapter.notifyDataSetChanged()
			}
		} else if (resultCode == -2) {
			// -2 returns CommonPhoto entries under "list1", and the grid is rebuilt from them with
			// createPhoto using the current type.
			val commonPhotos = data!!.getSerializableExtra("list1") as ArrayList<CommonPhoto>
			getAdapter().list.clear()
			for (commonPhoto in commonPhotos) {
				getAdapter().list.add(createPhoto(commonPhoto, currentPhotoType))
			}
			getAdapter().notifyDataSetChanged()
		} else if (requestCode == 6709) {
			val adapter = getAdapter()
			val photo = adapter.list.last()
			val sourceFile = File(photo.fileName)
			val tempFile = File(sourceFile.parent + "/123.jpg")
			// The intermediate 123.jpg written by toCrop is removed whether or not the crop
			// succeeded.
			if (tempFile.exists()) tempFile.delete()
			if (resultCode == Activity.RESULT_OK) {
				val params = PhotoParams()
				// Example: ".../a_gd0.jpg" gives fileName "a.jpg" and allPath ".../a.jpg", which
				// is the file the crop wrote. The UUID is kept, and the original is deleted before
				// the encrypted copy is made.
				params.fileName = sourceFile.name.replace("_gd0", "")
				params.photoSize = PhotoSize.M
				params.allPath = sourceFile.parent + "/" + params.fileName
				params.path = sourceFile.parent
				params.UUID = photo.UUID
				if (sourceFile.exists()) {
					sourceFile.delete()
				}
				FilesUtils.createEncryptPhoto(params, BusLineCrossEndFragmentPhotoCallBack(adapter))
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	/**
	 * Any type not listed, including the initial 0, falls back to the panorama grid.
	 */
	private fun getAdapter(): BuslineItemPhotoAdapter {
		when (currentPhotoType) {
			106 -> return adapter_xlzpz
			107 -> return adapter_other
			104 -> return adapter_zdqjz
			105 -> return adapter_zzzfmz
			102 -> return adapter_cnxlz
			112 -> return adapter_cllzz
			else -> return adapter_zdqjz
		}
	}

	/**
	 * The camera starts and the old photo is replaced, and its file deleted, only when the new
	 * photo arrives. If several entries share the uuid, the last one is replaced.
	 */
	override fun reTakePhoto(uuid: String) {
		val savePath = CollectionDataPublicUtil.getImagePath(getBusLine(), ConApplication.getUserInfo())
		startTakePhoto(savePath)
	}

	/**
	 * Only line photos (106) are cropped. The photo is decoded through AQuery and written at JPEG
	 * quality 100 to 123.jpg beside it, and Crop then writes into the same path without "_gd0". If
	 * decoding yields no bitmap, the photo stays uncropped.
	 */
	private fun toCrop(photo: Photo) {
		if (photo.photoType != 106) {
			return
		}
		val aq = AqueryUtil.getInstance(ConApplication.context)
		aq.id(ImageView(activity)).image(File(photo.fileName), false, 1200, object : BitmapAjaxCallback() {
			override fun callback(url: String, iv: ImageView, bm: Bitmap?, status: AjaxStatus) {
				if (bm == null) return
				val destination = File(File(photo.fileName).parent + "/123.jpg")
				val out = FileOutputStream(destination)
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
				Crop.of(Uri.fromFile(destination), Uri.fromFile(File(photo.fileName.replace("_gd0", "")))).start(activity, this@BusLineCrossEndFragment)
			}
		}, FilesUtils.getByteCount(photo.fileName))
	}

	/**
	 * Every failed check shows a toast and returns before anything is written. The commit-only
	 * checks run first, then the emoji check, which applies to drafts as well.
	 */
	private fun save(isCommit: Boolean) {

		if (isCommit) {
			val station = station
			if (station == null || station.collectStatus != 1) {
				CommonToast.showShortToast("当前站点为非采集中站点")
				return
			}
		}
		if (isCommit) {
			if (edit_name.text.toString() == "") {
				CommonToast.showShortToast("站点名称不能为空")
				return
			}
		}
		val temps = ArrayList<Photo>()

		val station = station
		if (station != null) {
			if (isCommit) {
				if (pageType == 0) {
					if (radioGroup.checkedRadioButtonId == -1) {
						CommonToast.showShortToast("下车原因不能为空")
						return
					}
				}

				if (adapter_cllzz.list.size == 0) {
					CommonToast.showShortToast("车辆离站照不能为空")
					return
				}

				// Slots 0 to 2 are placeholders until filled, and placeholders have a null
				// fileName, so a missing slot photo fails here.
				val max = adapter_zdqjz.list.size
				for (i in 0..max - 1) {
					val photo = adapter_zdqjz.list.get(i)
					if (i >= 0 && i <= 2) {//位置为0,1,2的全景照不能为空
						if (photo.fileName == null) {
							CommonToast.showShortToast("站点全景照不能为空")
							return
						}
					}
				}

				if (!cb_station.isChecked) {
					if (edit_name1.text.toString() == "") {
						CommonToast.showShortToast("站桩名称不能为空")
						return
					}

					if (tv_location_type.text.toString() == "") {
						CommonToast.showShortToast("位置特征不能为空")
						return
					}

					// Only slots 0 and 1 of the board grid are required; the third slot may stay
					// empty.
					val max1 = adapter_zzzfmz.list.size
					for (i in 0..max1 - 1) {
						val photo = adapter_zzzfmz.list.get(i)
						if (i >= 0 && i <= 1) {
							if (photo.fileName == null) {
								CommonToast.showShortToast("站桩照片不能为空")
								return
							}
						}
					}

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

				val busLine = getBusLine()
				if (busLine != null) {
					var flag = true
					// Walks the stations in order up to this one. Any earlier station with
					// currentType 1 or 2 that is not at collectStatus 2 blocks the commit; for
					// example, [A(type 1, status 1), this] is rejected.
					for (station1 in busLine.stations) {
						if (station1.taskStationId == this.station?.taskStationId) {
							break
						}
						if (station1.currentType == 1 || station1.currentType == 2) {
							if (station1.collectStatus != 2) {
								flag = false
							}
						}
					}
					if (!flag) {
						CommonToast.showShortToast("当前站点之前有未采集站点")
						return
					}

					// When timeStatus and status are both 0, the task needs at least one stored
					// type 100 photo before it can commit.
					if (busLine.timeStatus == 0) {
						var route = PhotoDB.getInstance().getPicsByMyIdAndType(busLine.taskMyId, 100)
						if (route.isEmpty() && busLine.status == 0) {
							CommonToast.showShortToast("线路信息不完整")
							return
						}

					}
				}
			}

			if (EmojiFilter.containsEmoji(edit_name.text.toString()) || EmojiFilter.containsEmoji(edit_name1.text.toString()) || EmojiFilter.containsEmoji(edit_first_name.text.toString()) || EmojiFilter.containsEmoji(edit_last_name.text.toString())
					|| EmojiFilter.containsEmoji(view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString())) {
				CommonToast.showShortToast("存在表情符，请修改")
				return
			}

			// A station already at status 2 has only its remark, names and position features
			// rewritten; photos are not saved again, and the fragments are removed even if the
			// update fails.
			if (station.collectStatus == 2) {
				station.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()

				station.stationName = edit_name.text.toString()
				val board = station.board
				board.boardName = edit_name1.text.toString()

				val address = tv_location_type.text.toString()
				if (!TextUtils.isEmpty(address)) {
					station.board.locationFeature = address.split("|")
				} else {
					station.board.locationFeature = ArrayList<String>()
				}

				val isOK = StationDBManager.updateStation(station)
				if (isOK) {
					CommonToast.showShortToast("数据保存成功")
				}
				(activity as BusLineActivity).removeAllFragment()
				return
			}

			if (station.collectStatus == 1) {
				// Collects the station photos in the order cllzz, zdqjz, zzzfmz, xlzpz, other,
				// dropping the placeholder slots. The 102 grid is left out here and saved on its
				// own below.
				val listZZC = adapter_cllzz.list
				temps.addAll(listZZC)
				val list1 = ArrayList<Photo>()
				for (photo in adapter_zdqjz.list) {
					if (photo.fileName != null) {
						list1.add(photo)
					}
				}
				temps.addAll(list1)
				val list2 = ArrayList<Photo>()
				for (photo in adapter_zzzfmz.list) {
					if (photo.fileName != null) {
						list2.add(photo)
					}
				}
				temps.addAll(list2)

				val listZPZ = adapter_xlzpz.list
				temps.addAll(listZPZ)
				val listOther = adapter_other.list
				temps.addAll(listOther)

				val sb = StringBuffer()
				sb.append("end save photos----\n")
				for (photo in temps) {
					// The last photo in that order with y above 15 sets collTime and, for added
					// stations, x and y.
					if (photo.y > 15) {
						station.collTime = photo.time
						if (station.isAdd == 1) {
							station.x = photo.x
							station.y = photo.y
						}
					}
					sb.append(photo.fileName)
					sb.append("--")
					sb.append(File(photo.fileName).exists())
					sb.append("\n")
				}
				// Logs each path and whether its file exists to CollectionData/log on external
				// storage.
				val sdCard = Environment.getExternalStorageDirectory()
				val appLogPath = sdCard.getAbsolutePath() + File.separator + "CollectionData" + "/log"
				NoteUtils.writeToFile(appLogPath, "photo", sb.toString())

				if (isCommit) {
					// collTime is never reset here, so a value set by an earlier save also
					// satisfies this check.
					if (station.collTime == 0L) {
						CommonToast.showShortToast("至少存在一张定位成功的照片")
						return
					}
				}

				if (isCommit) {
					// The status changes only in memory until updateStation below.
					station.collectStatus = 2
				}
				station.adcode = PaiPaiApplication.getUserInfo().adcode

				// With cb_station checked, the board name, position features and line_status keep
				// their earlier values.
				if (cb_station.isChecked) {
					station.board.board_status = 1
				} else {
					station.board.board_status = 0
					val board = station.board
					board.boardName = edit_name1.text.toString()

					val address = tv_location_type.text.toString()
					if (!TextUtils.isEmpty(address)) {
						station.board.locationFeature = address.split("|")
					} else {
						station.board.locationFeature = ArrayList<String>()
					}

					if (cb_line.isChecked) {
						station.board.line_status = 1
					} else {
						station.board.line_status = 0
					}
				}
			}
			//存储本次修改的数据
			station.stationName = edit_name.text.toString()
			station.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
			// If neither radio is checked, subtype keeps its previous value.
			if ((radioGroup.getChildAt(0) as RadioButton).isChecked) {
				station.subtype = 1
			} else if ((radioGroup.getChildAt(1) as RadioButton).isChecked) {
				station.subtype = 2
			}
			// Marks this station with type and status 3, then resets every later station whose
			// currentType is 2 or 3 to 0/-1 and saves it at once. For example, in [A, this, C(type
			// 2), D(type 1)] only C is reset. The flag is set after the check, so this station
			// itself is skipped.
			if (pageType == 0) {
				station.currentType = 3
				station.stationStatus = 3
				val busLine = getBusLine()
				if (busLine != null) {
					val stations = busLine.stations
					if (stations != null) {
						var flag = false
						for (station1 in stations) {
							if (flag && (station1.currentType == 2 || station1.currentType == 3)) {
								station1.currentType = 0
								station1.stationStatus = -1
								StationDBManager.updateStation(station1)
							}
							if (station1.taskStationId == station.taskStationId) {
								flag = true
							}
						}
					}
				}

			}

			// The line fields are written only when both checkboxes are unchecked, which is also
			// the only case where commit validated them.
			val isOK = StationDBManager.updateStation(station)
			if (isOK) {
				if (!cb_line.isChecked) {
					if (!cb_station.isChecked) {
						val busLine = getBusLine()
						if (busLine != null) {
							busLine.lineKeyName = edit_line_name.text.toString()
							busLine.firstStation = edit_first_name.text.toString()
							busLine.lastStation = edit_last_name.text.toString()
							BusLine1DBManager.updateBusLine(busLine)
						}
					}
				}
				// A commit has already set the status to 2 and earlier status 2 saves have
				// returned, so this replaces the photos for status 1 drafts and for commits:
				// everything under this stop and task is deleted, then temps is saved.
				if (station.collectStatus == 1 || station.collectStatus == 2) {
					PhotoDB.getInstance().deleteByStopIdMyId(station.taskStationId, station.taskMyId)
					PhotoDB.getInstance().savePhotoList(temps, station.taskStationId, station.taskMyId)
				}

				// The 102 photos are replaced task-wide and saved with an empty stop id.
				PhotoDB.getInstance().deleteByMyIdAndType(station.taskMyId, 102)
				PhotoDB.getInstance().savePhotoList(adapter_cnxlz.list, "", station.taskMyId)

				// A commit stops location recording, marks the line task_status 1 and saves it,
				// then opens TaskPocketActivity and finishes the host.
				if (isCommit) {
					val busLine = getBusLine()
					if (busLine != null) {
						//结束采集
						LocationUtils.getInstance().setRecord(false, "");

						busLine.task_status = 1//正在提交中
						BusLine1DBManager.updateBusLine(busLine)
						CommonToast.showShortToast("任务正在提交，请在我的任务查看详情")
						startActivity(Intent(activity, TaskPocketActivity::class.java))
						val activity = activity
						if (activity != null) {
							activity.finish()
							return
						}
					}
				} else {
					CommonToast.showShortToast("数据保存成功")
					(activity as BusLineActivity).removeAllFragment()
				}
			} else {
				// Any later stations reset in the pageType 0 block above stay saved even when this
				// update fails.
				CommonToast.showShortToast("数据保存失败")
				return
			}

		}
	}

}
