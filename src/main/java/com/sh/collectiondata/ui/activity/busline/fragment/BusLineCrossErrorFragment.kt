/*
 * Lets the user tag the host activity's current bus station with one of five exception categories
 * plus a remark, and saves that to the station database. The five text views work as a
 * single-choice group: each click sets `type` to 0–4, and setTextViewCheck repaints them. On
 * creation, the form is filled from the station's stored exception_type and remark. save checks
 * the input, marks the station collected with stationStatus 6, and, on confirm only, opens the
 * next station before persisting.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.EmojiFilter
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

class BusLineCrossErrorFragment : Fragment() {
	/**
	 * -1 means no category is picked, and save stops with a toast while it stays -1. Values 0–4
	 * map to tv1–tv5.
	 */
	private var type = -1
	private lateinit var tv1: TextView
	private lateinit var tv2: TextView
	private lateinit var tv3: TextView
	private lateinit var tv4: TextView
	private lateinit var tv5: TextView

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_busline_cross_error, container, false)

		tv1 = view.findViewById(R.id.tv1)
		tv2 = view.findViewById(R.id.tv2)
		tv3 = view.findViewById(R.id.tv3)
		tv4 = view.findViewById(R.id.tv4)
		tv5 = view.findViewById(R.id.tv5)
		val tv_hint = view.findViewById<TextView>(R.id.tv_hint)
		tv_hint.setVisibility(View.GONE)

		tv1.setOnClickListener {
			type = 0
			setTextViewCheck()
		}
		tv2.setOnClickListener {
			type = 1
			setTextViewCheck()
		}
		tv3.setOnClickListener {
			type = 2
			setTextViewCheck()
		}
		tv4.setOnClickListener {
			type = 3
			setTextViewCheck()
		}

		tv5.setOnClickListener {
			type = 4
			setTextViewCheck()
		}

		(view.findViewById<TextView>(R.id.tv_sure)).setOnClickListener { save(false) }
		(view.findViewById<TextView>(R.id.tv_back)).setOnClickListener {
			// When the station is already collected (collectStatus 2), back saves again without
			// advancing the next station. Otherwise it closes the fragments without saving. A null
			// station makes the click do nothing.
			getStation()?.let {
				if (it.collectStatus == 2) {
					save(true)
				} else {
					(activity as BusLineActivity).removeAllFragment()
				}
			}
		}

		getStation()?.let {
			// A stored value outside 0–4 leaves every option unhighlighted.
			type = it.exception_type
			setTextViewCheck()

			// tv5 is shown only for stations of type 0, for added stations, or for already
			// collected ones.
			if (it.type == 0 || it.isAdd == 1) {
				tv5.setVisibility(View.VISIBLE)
			}

			view.findViewById<EditText>(R.id.edit_remarks)?.setText(it.station_remark)

			// For a collected station the options are disabled, so its category is fixed. Only the
			// remark can change, and it is saved through the back button.
			if (it.collectStatus == 2) {
				(view.findViewById<TextView>(R.id.tv_sure)).setVisibility(View.GONE)
				(view.findViewById<TextView>(R.id.tv_back)).setText("保存并返回")
				tv5.setVisibility(View.VISIBLE)

				tv1.setEnabled(false)
				tv2.setEnabled(false)
				tv3.setEnabled(false)
				tv4.setEnabled(false)
				tv5.setEnabled(false)
			}
		}

		return view
	}

	/**
	 * Resets all five backgrounds before highlighting the match, so at most one option is ever
	 * highlighted.
	 */
	private fun setTextViewCheck() {
		tv1.setBackground(resources.getDrawable(R.drawable.bg_border))
		tv2.setBackground(resources.getDrawable(R.drawable.bg_border))
		tv3.setBackground(resources.getDrawable(R.drawable.bg_border))
		tv4.setBackground(resources.getDrawable(R.drawable.bg_border))
		tv5.setBackground(resources.getDrawable(R.drawable.bg_border))
		when (type) {
			0 -> {
				tv1.setBackground(resources.getDrawable(R.color.taskline_bg2))
			}
			1 -> {
				tv2.setBackground(resources.getDrawable(R.color.taskline_bg2))
			}
			2 -> {
				tv3.setBackground(resources.getDrawable(R.color.taskline_bg2))
			}
			3 -> {
				tv4.setBackground(resources.getDrawable(R.color.taskline_bg2))
			}
			4 -> {
				tv5.setBackground(resources.getDrawable(R.color.taskline_bg2))
			}
		}
	}

	/**
	 * Throws ClassCastException if the host is not a BusLineActivity.
	 */
	private fun getStation(): BusLineTaskVO.BusLineTaskStationBO? {
		return (activity as BusLineActivity).currentStation
	}

	private fun save(isBack: Boolean) {
		if (type == -1) {
			CommonToast.showShortToast("请选择异常标签")
			return
		}
		val remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
		if (EmojiFilter.containsEmoji(remark)) {
			CommonToast.showShortToast("存在表情符，请修改")
			return
		}
		getStation()?.let {
			// A station with collectStatus 0 is refused and nothing is written.
			if (it.collectStatus == 0) {
				CommonToast.showShortToast("当前站点为非采集中站点")
			} else {
				it.stationStatus = 6
				it.exception_type = type
				it.collectStatus = 2
				it.station_remark = view?.findViewById<EditText>(R.id.edit_remarks)?.text?.toString()
				if (!isBack) {
					// The next station is stored before the current one, so it stays at
					// collectStatus 1 even if the update below fails.
					StationDBManager.queryNextStation(it.taskStationId, it.taskMyId)?.let { nextStation ->
						nextStation.collectStatus = 1
						StationDBManager.updateStation(nextStation)
					}
				}

				if (StationDBManager.updateStation(it)) {
					CommonToast.showShortToast("数据保存成功")
					(activity as BusLineActivity).removeAllFragment()
				} else {
					// The in-memory fields set above stay changed after a failed write.
					CommonToast.showShortToast("数据保存失败")
				}
			}

		}
	}
}
