/*
 * Wires the submit and cancel views of a task row to one callback, which receives "submit" for
 * submit and "save" for cancel.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.view.View
import android.widget.TextView

import com.sh.paipai.R

class TaskSubmitViewHolder(rootView: View, listener: (String) -> Unit) : PointTaskInfoAdapter.BaseViewHolder(rootView) {
    init {
        rootView.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            listener.invoke("submit")
        }
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener("save")
        }
    }
}
