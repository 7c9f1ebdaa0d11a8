/*
 * Handles a click by opening a ListDialog of the fragment's board location feature types,
 * preselecting the current tv_location_type text and writing the chosen string back into it.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.view.View

import com.sh.collectiondata.ui.widget.ListDialog

internal class BusLineCrossEndFragmentClickListener(private val fragment: BusLineCrossEndFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val vo = fragment.getBusLine()
        // Nothing opens when there is no bus line or its type list is empty.
        if (vo != null && vo.boardLocationFeatureType.size > 0)
            ListDialog(fragment.activity!!, vo.boardLocationFeatureType,fragment.tv_location_type.text.toString(),
                    fun(str:String){
                        fragment.tv_location_type.setText(str)
                    }).show()
    }

}
