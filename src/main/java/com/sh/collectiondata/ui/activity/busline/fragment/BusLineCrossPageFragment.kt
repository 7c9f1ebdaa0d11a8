/*
 * Builds a tabbed station screen inside BusLineActivity, which this fragment requires as its host.
 * It puts three child fragments in one container, reusing any it finds by tag. Each tab click
 * highlights its own tab and shows only the matching child. After the default view is committed,
 * the activity's currentStation decides which tabs stay visible and whether the error child is
 * shown at the start.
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

import com.sh.collectiondata.bean.respcontent.BusLineTaskVO
import com.sh.collectiondata.ui.activity.busline.BusLineActivity
import com.sh.paipai.R

class BusLineCrossPageFragment : Fragment() {

    /**
     * These lateinit fields are set in onCreateView before the view is returned, so a tab click
     * can never reach them before they are set.
     */
    private lateinit var busLineCrossFragment: BusLineCrossFragment
    private lateinit var busLineCrossErrorFragment: BusLineCrossErrorFragment
    private lateinit var busLineCrossEndFragment: BusLineCrossEndFragment


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_busline_cross, container, false)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()

        }
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        val tvTab1 = view.findViewById<TextView>(R.id.tv_tab1)
        val tvTab2 = view.findViewById<TextView>(R.id.tv_tab2)
        val tvTab3 = view.findViewById<TextView>(R.id.tv_tab3)
        // Each of the three tab listeners follows one pattern: light_blue on the chosen tab,
        // gray_bkg on the others, and one transaction that shows its child and hides the other
        // two.
        tvTab1.setOnClickListener() {
            tvTab1.setBackgroundResource(R.color.light_blue)
            tvTab2.setBackgroundResource(R.color.gray_bkg)
            tvTab3.setBackgroundResource(R.color.gray_bkg)
            childFragmentManager.beginTransaction()
                    .hide(busLineCrossEndFragment)
                    .hide(busLineCrossErrorFragment)
                    .show(busLineCrossFragment)
                    .commitAllowingStateLoss()
        }
        tvTab2.setOnClickListener() {
            tvTab1.setBackgroundResource(R.color.gray_bkg)
            tvTab2.setBackgroundResource(R.color.light_blue)
            tvTab3.setBackgroundResource(R.color.gray_bkg)
            childFragmentManager.beginTransaction()
                    .hide(busLineCrossFragment)
                    .hide(busLineCrossErrorFragment)
                    .show(busLineCrossEndFragment)
                    .commitAllowingStateLoss()

        }
        tvTab3.setOnClickListener() {
            tvTab1.setBackgroundResource(R.color.gray_bkg)
            tvTab2.setBackgroundResource(R.color.gray_bkg)
            tvTab3.setBackgroundResource(R.color.light_blue)
            childFragmentManager.beginTransaction()
                    .hide(busLineCrossFragment)
                    .hide(busLineCrossEndFragment)
                    .show(busLineCrossErrorFragment)
                    .commitAllowingStateLoss()
        }
        busLineCrossFragment = childFragmentManager.findFragmentByTag("cross") as? BusLineCrossFragment ?: BusLineCrossFragment()
        busLineCrossFragment.setPageType(0)
        busLineCrossEndFragment = childFragmentManager.findFragmentByTag("crossEnd") as? BusLineCrossEndFragment ?: BusLineCrossEndFragment()
        busLineCrossEndFragment.setPageType(0)
        busLineCrossErrorFragment = childFragmentManager.findFragmentByTag("error") as? BusLineCrossErrorFragment ?: BusLineCrossErrorFragment()
        // All three share R.id.fl. Only busLineCrossFragment (tab 1) is shown at first.
        val transaction = childFragmentManager.beginTransaction()
        // Only the "cross" child is checked, because all three children are added together in one
        // transaction.
        if (!busLineCrossFragment.isAdded) {
            transaction.add(R.id.fl, busLineCrossErrorFragment, "error").add(R.id.fl, busLineCrossEndFragment, "crossEnd")
                    .add(R.id.fl, busLineCrossFragment, "cross")
        }
        // commitAllowingStateLoss lets the commit run even after the state is saved, at the cost
        // of losing the change if the state is restored.
        transaction.hide(busLineCrossErrorFragment).hide(busLineCrossEndFragment).show(busLineCrossFragment).commitAllowingStateLoss()


        val currentStation = (activity as BusLineActivity).currentStation
        if (currentStation != null) {
            if (!TextUtils.isEmpty(currentStation.tips)) {
                tvHint.text = currentStation.tips
                tvHint.visibility = View.VISIBLE
            }
            if (currentStation.collectStatus == 0) {
                view.findViewById<TextView>(R.id.tv_hint1).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tv_title).text = currentStation.stationName
            // isAdd == 1 hides the error tab, but the stationStatus 6 branch below makes it
            // visible again.
            if (currentStation.isAdd == 1) tvTab3.visibility = View.GONE

            // With collectStatus 2 and any stationStatus other than 6, only tab 1 stays visible.
            // With stationStatus 6, only tab 3 stays visible.
            if (currentStation.collectStatus == 2) {
                tvTab2.visibility = View.GONE
                tvTab3.visibility = View.GONE
                // With station status 6 only the error tab is shown and selected
                if (currentStation.stationStatus == 6) {
                    tvTab1.visibility = View.GONE
                    tvTab2.visibility = View.GONE
                    tvTab3.visibility = View.VISIBLE
                    tvTab3.setBackgroundResource(R.color.light_blue)
                    childFragmentManager.beginTransaction()
                            .hide(busLineCrossFragment)
                            .hide(busLineCrossEndFragment)
                            .show(busLineCrossErrorFragment)
                            .commitAllowingStateLoss()

                }
            }
        }

        return view
    }
}
