/*
 * Shows one bus line task, loaded from the local database by the "myId" extra, in two tab
 * fragments that share one container and are switched by hide/show. Fragments already held by the
 * fragment manager are reused, so a recreated activity adds no duplicates. Stations are queried
 * separately and attached to the task before the title, tips and tab visibility are set from its
 * fields.
 */
package com.sh.collectiondata.ui.activity.busline

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.db.busline.BusLine1DBManager
import com.sh.collectiondata.db.busline.StationDBManager
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineNormalFragment
import com.sh.collectiondata.ui.activity.busline.fragment.BusLineStopFragment
import com.sh.collectiondata.ui.activity.common.NewBaseActivity
import com.sh.paipai.R

class BusLineDetailsActivity : NewBaseActivity() {

    private lateinit var busLineNormalFragment: BusLineNormalFragment
    private lateinit var busLineStopFragment: BusLineStopFragment

    private var busLineTaskVO: BusLineTaskVO? = null

    /**
     * Read-only access to the task for other code, which stays null until onCreate assigns it or
     * if the query yields null.
     */
    val busLine: BusLineTaskVO?
        get() = busLineTaskVO

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_busline_details)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val tv_hint = findViewById<TextView>(R.id.tv_hint)
        val tv_tab1 = findViewById<TextView>(R.id.tv_tab1)
        val tv_tab2 = findViewById<TextView>(R.id.tv_tab2)
        tv_tab1.setOnClickListener {
            tv_tab1.setBackgroundResource(R.color.light_blue)
            tv_tab2.setBackgroundResource(R.color.gray_bkg)
            supportFragmentManager.beginTransaction().hide(busLineStopFragment).show(busLineNormalFragment).commitAllowingStateLoss()
        }
        tv_tab2.setOnClickListener {
            tv_tab1.setBackgroundResource(R.color.gray_bkg)
            tv_tab2.setBackgroundResource(R.color.light_blue)
            supportFragmentManager.beginTransaction().hide(busLineNormalFragment).show(busLineStopFragment).commitAllowingStateLoss()
        }
        //从本地数据库获取线路
        busLineTaskVO = BusLine1DBManager.queryBusLine(intent.getStringExtra("myId")!!)
        // After recreation the manager already holds the restored fragments, and reusing them
        // keeps these fields pointing at the instances the tab clicks hide and show.
        busLineNormalFragment = supportFragmentManager.fragments.filterIsInstance<BusLineNormalFragment>().firstOrNull() ?: BusLineNormalFragment()
        busLineStopFragment = supportFragmentManager.fragments.filterIsInstance<BusLineStopFragment>().firstOrNull() ?: BusLineStopFragment()
        // Neither fragment is hidden here, so only the status branch below or a tab click hides
        // one of them.
        if (!busLineStopFragment.isAdded && !busLineNormalFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl, busLineStopFragment)
                    .add(R.id.fl, busLineNormalFragment)
                    .commitAllowingStateLoss()
        }
        busLineTaskVO?.apply {
            //从数据库获取站点
            stations = StationDBManager.queryStationList(taskMyId)
            // Title example: with no lineId and no lineName it shows 新增线路, and with a lineId,
            // lineKeyName 5 and stations A and B it shows 5(A--B).
            if (TextUtils.isEmpty(lineId)) {
                findViewById<TextView>(R.id.tv_title).setText(lineName)
                if (TextUtils.isEmpty(lineName)) {
                    findViewById<TextView>(R.id.tv_title).setText("新增线路")
                }
            } else {
                findViewById<TextView>(R.id.tv_title).text = "$lineKeyName(${firstStation}--${lastStation})"
            }
            if (!TextUtils.isEmpty(tips)) {
                tv_hint.text = tips
                tv_hint.visibility = View.VISIBLE
            }
            // With task_status 0 both tabs stay visible. Otherwise status 0 hides the stop tab,
            // and any other status hides the normal tab and shows the stop fragment.
            if (task_status != 0) {
                if (status == 0) {
                    //坐标采集中
                    tv_tab2.visibility = View.GONE
                } else {
                    //站点采集中
                    tv_tab1.visibility = View.GONE
                    tv_tab2.setBackgroundResource(R.color.light_blue)
                    supportFragmentManager.beginTransaction().hide(busLineNormalFragment).show(busLineStopFragment).commitAllowingStateLoss()
                }
            }
        }
    }

}
