/*
 * Binds one stop-task row, showing planned board and line counts, expected income, collected
 * counts and a no-station toggle backed by collType. setDate must run before the row is attached,
 * because the attach listener only registers with StationMessageObservable once pointTaskBase is
 * set. Toggling changes the StopTask in place, reports through the Boolean callback and sends the
 * task through LogicRouter. Observer updates later refresh the collected counts.
 */
package com.sh.collectiondata.ui.activity.adapter

import android.content.DialogInterface
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.Button
import com.autonavi.floor.android.ui.kotlin.extension.onClick
import com.prinefen.router.logic.LogicRouter
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.ui.widget.CustomDialog
import com.sh.collectiondata.bean.PointTaskBase
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.ui.activity.observable.StationMessageObservable
import com.sh.paipai.R
import java.util.Observable
import java.util.Observer

class PointInfoViewHolder constructor(rootView: View) : PointTaskInfoAdapter.BaseViewHolder(rootView) , Observer {
    override fun update(o: Observable?, arg: Any?) {
        // Observable may notify from a background thread, so view changes are posted to the main
        // thread. The incoming StopTask also replaces the bound pointGroup, so later reads see the
        // pushed values.
        ThreadDispatcher.postMainThread(Runnable {
            val task = arg as StopTask
            rootView.findViewById<AppCompatTextView>(R.id.tv_spzz_num).text = task.collboardNum.toString()
            rootView.findViewById<AppCompatTextView>(R.id.tv_spxl_num).text = task.collLineNum.toString()
            pointTaskBase.pointGroup = task
        })
    }


    /**
     * Set by setDate. The attach listener checks isInitialized so that a holder that was never
     * bound does not subscribe.
     */
    lateinit var pointTaskBase: PointTaskBase

    init {
        // Follows the row's window attachment so a closed screen no longer holds this holder.
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (::pointTaskBase.isInitialized) StationMessageObservable.getStationMessageObservable().addObserver(this@PointInfoViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                StationMessageObservable.getStationMessageObservable().deleteObserver(this@PointInfoViewHolder)
            }
        })
    }
    fun setDate(bean: PointTaskBase,listenner:(Boolean)->Unit) {
        pointTaskBase=bean

        val stopTask = bean.pointGroup as StopTask
        // java.util.Observable skips an observer already in its list, so rebinding the same holder
        // does not double its updates.
        StationMessageObservable.getStationMessageObservable().addObserver(this)
        rootView.findViewById<AppCompatTextView>(R.id.tv_rwzz_num).text = stopTask.boardNum.toString()
        rootView.findViewById<AppCompatTextView>(R.id.tv_rwxl_num).text = stopTask.lineNum.toString()
        rootView.findViewById<AppCompatTextView>(R.id.tv_sy).text="该任务完成预计获得收益${stopTask.price}元"
        // A task marked as having no station has nothing collected, so both collected counts show
        // 0 instead of the stored numbers.
        if (stopTask.collType == 1){
            rootView.findViewById<AppCompatTextView>(R.id.tv_spzz_num).text = "0"
            rootView.findViewById<AppCompatTextView>(R.id.tv_spxl_num).text = "0"
        }else{
            rootView.findViewById<AppCompatTextView>(R.id.tv_spzz_num).text = stopTask.collboardNum.toString()
            rootView.findViewById<AppCompatTextView>(R.id.tv_spxl_num).text = stopTask.collLineNum.toString()
        }




        // collType 1 marks the point as having no station
        var noPointInfo = stopTask.collType == 1
        if (noPointInfo) rootView.findViewById<Button>(R.id.cb_no_station).background =rootView.resources.getDrawable(R.drawable.point_check )
        else rootView.findViewById<Button>(R.id.cb_no_station).background =rootView.resources.getDrawable(R.drawable.point_uncheck )


        // noPointInfo is a local captured by this handler and by the dialog's confirm handler, so
        // both read and flip the same flag for this bind. For example, collboardNum 3 and
        // collLineNum 5 show as 3 and 5, become 0 and 0 after confirming, and return to 3 and 5 on
        // the next tap.
        rootView.findViewById<Button>(R.id.cb_no_station).onClick {
            // Unchecking needs no confirmation: collType goes back to 0, the stored counts return
            // and the callback gets true.
            if (noPointInfo){
                noPointInfo = false
                stopTask.collType = 0
                rootView.findViewById<Button>(R.id.cb_no_station).background =rootView.resources.getDrawable(R.drawable.point_uncheck )
                val arg = hashMapOf<String, Any>("stopTask" to stopTask)
                rootView.findViewById<AppCompatTextView>(R.id.tv_spzz_num).text =stopTask.collboardNum.toString()
                rootView.findViewById<AppCompatTextView>(R.id.tv_spxl_num).text =stopTask.collLineNum.toString()
                listenner(true)
                LogicRouter.asynExecute("点采任务.更新任务", arg)
            }else{
                // Checking requires the dialog. Only its confirm button changes state, while the
                // back button and cancel leave collType untouched.
                CustomDialog.createCustomPointDialog(rootView.context,
                        "此处无站点确认",
                        "请确认前后100米是否可找到该站点，如确认此处无站点，需拍摄该处车行正向、车行逆向、及周边环境照片。",
                        View.OnClickListener {
                            val arg = hashMapOf<String, Any>()
                            noPointInfo = !noPointInfo
                            if (noPointInfo){
                                stopTask.collType = 1
                                arg.put("stopTask",stopTask)
                                rootView.findViewById<AppCompatTextView>(R.id.tv_spzz_num).text = "0"
                                rootView.findViewById<AppCompatTextView>(R.id.tv_spxl_num).text = "0"
                                listenner(false)
                            }
                            LogicRouter.asynExecute("点采任务.更新任务",arg)
                        },
                        "确认",
                        View.OnClickListener {  },
                        "返回",
                        true,
                        DialogInterface.OnCancelListener { dialog ->
                            dialog.dismiss()
                        }).show()

            }

        }
    }
}
