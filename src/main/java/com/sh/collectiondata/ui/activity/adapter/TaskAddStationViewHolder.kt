/*
 * Binds an add-station row: visible only when hasTask is true, labelled with pointGroup as a
 * String, and calling the given callback when the add area is tapped.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.paipai.R

class TaskAddStationViewHolder(rootView: View) : PointTaskInfoAdapter.BaseViewHolder(rootView) {
    fun setDate(pointTaskBase: PointTaskBase, hasTask: Boolean, listenner: () -> Unit) {
        if (hasTask) {
            rootView.visibility=View.VISIBLE
        } else {
            rootView.visibility=View.GONE


        }
        // The cast throws if pointGroup isn't a String, even for a hidden row.
        var s = pointTaskBase.pointGroup as String
        rootView.findViewById<AppCompatTextView>(R.id.tv_found).text = s
        rootView.findViewById<ConstraintLayout>(R.id.cl_add).onClick {  listenner() }
    }


}
