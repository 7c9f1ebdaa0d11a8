/*
 * Builds a bus-line station page with three tabs that switch between three child fragments stacked
 * in one container. The host must be a BusLineActivity: its currentStation fills the title and
 * hint and can hide the second and third tabs, and its removeAllFragment handles the back button.
 * Tab clicks and the initial setup each run one child transaction that hides two children and
 * shows the third. The children are looked up by tag before being created, so ones restored by the
 * child fragment manager are reused.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

class BusLineStartPageFragment : Fragment() {
    /**
     * Assigned near the end of onCreateView; the tab listeners read these only when clicked, by
     * which time they are set.
     */
    private lateinit var busLineStartBeforeFragment: BusLineStartBeforeFragment
    private lateinit var busLineStartErrorFragment: BusLineStartErrorFragment
    private lateinit var busLineStartFragment: BusLineStartFragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_busline_start, container, false)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()
        }
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        val tvTab1 = view.findViewById<TextView>(R.id.tv_tab1)
        val tvTab2 = view.findViewById<TextView>(R.id.tv_tab2)
        val tvTab3 = view.findViewById<TextView>(R.id.tv_tab3)
        // Tab 1 maps to busLineStartFragment, tab 2 to busLineStartBeforeFragment and tab 3 to
        // busLineStartErrorFragment; each listener highlights its own tab and greys the other two.
        tvTab1.setOnClickListener {
            tvTab1.setBackgroundResource(R.color.light_blue)
            tvTab2.setBackgroundResource(R.color.gray_bkg)
            tvTab3.setBackgroundResource(R.color.gray_bkg)
            childFragmentManager.beginTransaction().hide(busLineStartBeforeFragment).hide(busLineStartErrorFragment).show(busLineStartFragment).commitAllowingStateLoss()
        }
        tvTab2.setOnClickListener {
            tvTab1.setBackgroundResource(R.color.gray_bkg)
            tvTab2.setBackgroundResource(R.color.light_blue)
            tvTab3.setBackgroundResource(R.color.gray_bkg)
            childFragmentManager.beginTransaction().hide(busLineStartFragment).hide(busLineStartErrorFragment).show(busLineStartBeforeFragment).commitAllowingStateLoss()
        }
        tvTab3.setOnClickListener {
            tvTab1.setBackgroundResource(R.color.gray_bkg)
            tvTab2.setBackgroundResource(R.color.gray_bkg)
            tvTab3.setBackgroundResource(R.color.light_blue)
            childFragmentManager.beginTransaction().hide(busLineStartFragment).hide(busLineStartBeforeFragment).show(busLineStartErrorFragment).commitAllowingStateLoss()
        }
        val currentStation = (activity as BusLineActivity).currentStation
        // With no current station the hint, title and all three tabs keep their layout defaults.
        if (currentStation != null) {
            if (!TextUtils.isEmpty(currentStation.tips)) {
                tvHint.text = currentStation.tips
                tvHint.visibility = View.VISIBLE
            }
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = currentStation.stationName
            if (currentStation.isAdd == 1 && currentStation.currentType == 1) {
                //站点新增
                //此站先前是下车点
                tvTab2.visibility = View.GONE
                tvTab3.visibility = View.GONE
            }
            // A collectStatus of 2 likewise leaves only the first tab visible, whatever isAdd and
            // currentType hold.
            if (currentStation.collectStatus == 2) {
                tvTab2.visibility = View.GONE
                tvTab3.visibility = View.GONE
            }
        }
        // The as? cast turns a missing tag, or one held by another type, into null, so a fresh
        // instance is made only then.
        busLineStartFragment =
            childFragmentManager.findFragmentByTag("start") as? BusLineStartFragment ?: BusLineStartFragment()
        busLineStartBeforeFragment =
            childFragmentManager.findFragmentByTag("before") as? BusLineStartBeforeFragment ?: BusLineStartBeforeFragment()
        busLineStartErrorFragment =
            childFragmentManager.findFragmentByTag("error") as? BusLineStartErrorFragment ?: BusLineStartErrorFragment()
        val transaction = childFragmentManager.beginTransaction()
        // All three share the container fl. Only busLineStartFragment is shown at first.
        if (!busLineStartFragment.isAdded) {
            transaction.add(R.id.fl, busLineStartBeforeFragment, "before").add(R.id.fl, busLineStartErrorFragment, "error")
                .add(R.id.fl, busLineStartFragment, "start")
        }
        // commitAllowingStateLoss does not throw when the fragment manager has already saved its
        // state.
        transaction.hide(busLineStartBeforeFragment).hide(busLineStartErrorFragment).show(busLineStartFragment).commitAllowingStateLoss()
        return view
    }
}
