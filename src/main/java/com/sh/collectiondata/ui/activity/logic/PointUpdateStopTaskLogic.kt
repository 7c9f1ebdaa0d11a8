/*
 * Writes the stop task passed under "stopTask" to the database through DBManager.updateStopTask,
 * with no other checks or follow-up steps.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.db.station.DBManager

@Logic("点采任务.更新任务")
class PointUpdateStopTaskLogic : BaseAsynLogic() {
   var stopTask:StopTask?=null
    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        stopTask=params["stopTask"] as StopTask
    }
    override fun run() {
        DBManager.updateStopTask(stopTask)
    }
}
