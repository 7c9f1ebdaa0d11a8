/*
 * On click, opens a list dialog of the line's board-location feature types, preselecting the
 * current text of tv_location_type and writing the chosen description back into it.
 */
package com.sh.collectiondata.ui.activity.busline.fragment

import android.view.View

import com.sh.collectiondata.ui.widget.ListDialog

internal class BusLineStartFragmentInitListener(private val fragment: BusLineStartFragment):View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.getBusLine().let {
            // No dialog appears when the line is null or has no types.
            if (it != null && it.boardLocationFeatureType.size > 0) {
                val dialog = ListDialog(
                    fragment.activity!!,
                    it.boardLocationFeatureType,
                    fragment.tv_location_type.text.toString()
                ) { des->
                    fragment.tv_location_type.text = des
                }
                dialog.show()
            }
        }
    }
}
