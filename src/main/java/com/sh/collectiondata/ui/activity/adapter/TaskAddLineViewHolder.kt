/*
 * Binds the "add line" row. It shows the text stored in the item's `pointGroup` and calls
 * `listenner` when the `cl_add` area is tapped.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.paipai.R

class TaskAddLineViewHolder(rootView: View) : PointTaskLineAdapter.BaseViewHolder(rootView) {

    fun setDate(pointTaskBase: PointTaskBase, listenner: () -> Unit) {
        // `pointGroup` must hold a String for this row, or the cast throws a ClassCastException.
        val string = pointTaskBase.pointGroup as String
        rootView.findViewById<AppCompatTextView>(R.id.tv_found).text = string
        rootView.findViewById<ConstraintLayout>(R.id.cl_add).onClick {
            listenner.invoke()
        }
    }

}
