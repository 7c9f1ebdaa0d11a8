/*
 * Adds a signed amount to a stop task's collboardNum, saves the task and routes it to
 * "点采任务.刷新整体信息". The work runs on ThreadDispatcher's concurrent queue, so run returns before the
 * update is done. Callers pass "stopTaskId" and "num", e.g. collboardNum 3 with num -1 becomes 2.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.prinefen.thread.dispatcher.ThreadDispatcher
import com.sh.collectiondata.db.station.DBManager

@Logic("点采任务.线路.更改实拍站桩数")
class PointStationChangeLogic : BaseAsynLogic() {
    var stopTaskId: Int? = null
    var num: Int? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        stopTaskId = params["stopTaskId"] as Int
        num = params["num"] as Int
    }

    override fun run() {
        ThreadDispatcher.concurrentQueue(object : Runnable {
            override fun run() {
                val stopTask = DBManager.queryStopTaskById(stopTaskId!!)
                // If no task matches the id, nothing is updated or refreshed.
                if (stopTask != null) {
                    stopTask.collboardNum = (stopTask.collboardNum.plus(num!!))
                    DBManager.updateStopTask(stopTask)

                    val params = HashMap<Any, Any>()
                    params["stopTask"] = stopTask
                    LogicRouter.asynExecute("点采任务.刷新整体信息", params)
                }
            }
        })
    }
}
