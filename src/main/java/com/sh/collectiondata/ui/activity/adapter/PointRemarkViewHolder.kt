/*
 * Binds the remark field of a stop task. setDate fills it from StopTask.remark and writes every
 * edit back to that same object through PointGeneralTextWarcher, while setDate1 only disables the
 * field for read-only use.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.view.View
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.ui.activity.reconstitution.PointGeneralTextWarcher
import com.sh.paipai.R

class PointRemarkViewHolder constructor(rootView: View) : PointTaskInfoAdapter.BaseViewHolder(rootView) {
    fun setDate(bean: PointTaskBase) {
        val pointGroup = bean.pointGroup
        // A null pointGroup leaves the field as it was, and an empty remark shows as an empty
        // string.
        if (pointGroup != null) {
            val task = pointGroup as StopTask
            var str = ""
            if (!TextUtils.isEmpty(task.remark)){
                str=task.remark
            }
            rootView.findViewById<AppCompatEditText>(R.id.tv_remark).setText(str)
            rootView.findViewById<AppCompatEditText>(R.id.tv_remark).addTextChangedListener(PointGeneralTextWarcher { changeStr ->
                pointGroup.remark = changeStr
            })
        }
    }

    fun setDate1(bean: PointTaskBase) {
        rootView.findViewById<AppCompatEditText>(R.id.tv_remark).setEnabled(false)
    }
}
