/*
 * Shows a committed point's no-station state read-only. The button is disabled and gets the
 * checked drawable only when the InvalidDetail's collType is 1, otherwise the unchecked one.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.view.View
import android.widget.Button
import com.sh.collectiondata.bean.Commited
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.paipai.R

class PointInfoViewResultHolder constructor(rootView: View) : PointTaskInfoAdapter.BaseViewHolder(rootView) {

    fun setDate(bean: PointTaskBase) {

        rootView.findViewById<Button>(R.id.cb_no_station).setEnabled(false)
        // pointGroup must hold a Commited.InvalidDetail here.
        if ((bean.pointGroup as Commited.InvalidDetail).collType == 1){
            rootView.findViewById<Button>(R.id.cb_no_station).background =rootView.resources.getDrawable(R.drawable.point_check )
        }else {
            rootView.findViewById<Button>(R.id.cb_no_station).background =rootView.resources.getDrawable(R.drawable.point_uncheck )
        }
    }
}
