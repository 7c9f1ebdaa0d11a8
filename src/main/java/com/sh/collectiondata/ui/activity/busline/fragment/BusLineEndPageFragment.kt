/*
 * Builds a station end page whose header comes from the host BusLineActivity's currentStation and
 * whose body is the container R.id.fl, shared by three child fragments. Each tab highlights
 * itself, greys the other two, and shows one child while hiding the others: tab 1 shows
 * busLineCrossEndFragment, tab 2 busLineCrossFragment, tab 3 busLineEndErrorFragment. Children are
 * looked up by tag before being created, so a rebuilt view reuses them rather than stacking
 * duplicates.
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

class BusLineEndPageFragment : Fragment() {

    /**
     * These are set only near the end of onCreateView, after the tab listeners are attached. That
     * order works because a listener cannot fire before the view is returned.
     */
    private lateinit var busLineCrossFragment: BusLineCrossFragment
    private lateinit var busLineCrossEndFragment: BusLineCrossEndFragment
    private lateinit var busLineEndErrorFragment: BusLineEndErrorFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.activity_busline_end, container, false)

        // The host is cast without a check, so this fragment must live in a BusLineActivity or the
        // click throws ClassCastException.
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as BusLineActivity).removeAllFragment()
        }

        val tvHint = view.findViewById<TextView>(R.id.tv_hint)

        val tvLinetype = view.findViewById<TextView>(R.id.tv_tab1)
        val tvStation = view.findViewById<TextView>(R.id.tv_tab2)
        val tvErrorStation = view.findViewById<TextView>(R.id.tv_tab3)

        tvLinetype.setOnClickListener {
            tvLinetype.setBackgroundResource(R.color.light_blue)
            tvStation.setBackgroundResource(R.color.gray_bkg)
            tvErrorStation.setBackgroundResource(R.color.gray_bkg)

            // commitAllowingStateLoss lets the switch run even after state is saved, but then the
            // change may be lost on restore.
            childFragmentManager.beginTransaction().hide(busLineCrossFragment).hide(busLineEndErrorFragment)
                    .show(busLineCrossEndFragment).commitAllowingStateLoss()
        }

        tvStation.setOnClickListener {
            tvLinetype.setBackgroundResource(R.color.gray_bkg)
            tvStation.setBackgroundResource(R.color.light_blue)
            tvErrorStation.setBackgroundResource(R.color.gray_bkg)

            childFragmentManager.beginTransaction().hide(busLineCrossEndFragment).hide(busLineEndErrorFragment)
                    .show(busLineCrossFragment).commitAllowingStateLoss()
        }

        tvErrorStation.setOnClickListener {
            tvLinetype.setBackgroundResource(R.color.gray_bkg)
            tvStation.setBackgroundResource(R.color.gray_bkg)
            tvErrorStation.setBackgroundResource(R.color.light_blue)
            childFragmentManager.beginTransaction().hide(busLineCrossFragment).hide(busLineCrossEndFragment)
                    .show(busLineEndErrorFragment).commitAllowingStateLoss()
        }

        val activity = activity as BusLineActivity
        var currentStation = activity.currentStation

        // With no current station, the header keeps its layout defaults and all three tabs stay
        // visible.
        if (currentStation != null) {
            if (!TextUtils.isEmpty(currentStation.tips)) {
                tvHint.text = currentStation.tips
                tvHint.visibility = View.VISIBLE
            }
            if (currentStation.collectStatus == 0) {
                view.findViewById<TextView>(R.id.tv_hint1).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tv_title).text = currentStation.stationName

            // This hides only tab 3: isAdd 1 with currentType 3 leaves tabs 1 and 2.
            if (currentStation.isAdd == 1 && currentStation.currentType == 3) {
                tvErrorStation.visibility = View.GONE
            }

            // This check runs after the one above, so collectStatus 2 leaves only tab 1, whatever
            // isAdd and currentType are.
            if (currentStation.collectStatus == 2) {
                tvStation.visibility = View.GONE
                tvErrorStation.visibility = View.GONE
            }
        }


        // as? gives null when the tag is missing or holds another type, and the elvis then creates
        // a fresh fragment.
        busLineCrossFragment = childFragmentManager.findFragmentByTag("busLineCross") as? BusLineCrossFragment
                ?: BusLineCrossFragment()
        busLineCrossFragment.setPageType(1)
        busLineCrossEndFragment = childFragmentManager.findFragmentByTag("busLineCrossEnd") as? BusLineCrossEndFragment
                ?: BusLineCrossEndFragment()
        busLineCrossEndFragment.setPageType(1)
        busLineEndErrorFragment = childFragmentManager.findFragmentByTag("busLineEndError") as? BusLineEndErrorFragment
                ?: BusLineEndErrorFragment()

        // All three share R.id.fl. Only busLineCrossEndFragment (tab 1) is shown at first.
        val transaction = childFragmentManager.beginTransaction()
        // The isAdded guards stop a reused child from being added twice.
        if (!busLineCrossFragment.isAdded) transaction.add(R.id.fl, busLineCrossFragment, "busLineCross")
        if (!busLineEndErrorFragment.isAdded) transaction.add(R.id.fl, busLineEndErrorFragment, "busLineEndError")
        if (!busLineCrossEndFragment.isAdded) transaction.add(R.id.fl, busLineCrossEndFragment, "busLineCrossEnd")
        // This runs even when nothing was added, so every rebuild resets the body to tab 1's
        // fragment.
        transaction.hide(busLineCrossFragment).hide(busLineEndErrorFragment).show(busLineCrossEndFragment).commitAllowingStateLoss()
        return view
    }

}
