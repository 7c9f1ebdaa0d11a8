/*
 * Shows or hides a title row depending on whether a task exists. setDate also underlines the hint
 * and makes tapping it open ShowImageActivity, while setDate1 hides the hint.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import com.sh.collectiondata.ui.activity.ShowImageActivity
import com.sh.paipai.R

class TaskTitleHolder(rootView: View) : PointTaskInfoAdapter.BaseViewHolder(rootView) {

    fun setDate(hasTask: Boolean) {
        if (hasTask) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
        // Each call sets the listener again, replacing the earlier one rather than stacking
        // clicks.
        rootView.findViewById<TextView>(R.id.tv_hint).setOnClickListener{
            rootView.context.startActivity(Intent(rootView.context, ShowImageActivity ::class.java))
        }
        val paint = rootView.findViewById<TextView>(R.id.tv_hint).getPaint()
        // Assigning flags replaces every existing paint flag with the underline flag alone, so
        // anti-aliasing has to be switched back on below.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val paint1 = rootView.findViewById<TextView>(R.id.tv_hint).getPaint()
        paint1.isAntiAlias = true // 抗锯齿
    }
    fun setDate1(hasTask: Boolean) {
        if (hasTask) {
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.tv_hint).visibility = View.GONE

    }
}
