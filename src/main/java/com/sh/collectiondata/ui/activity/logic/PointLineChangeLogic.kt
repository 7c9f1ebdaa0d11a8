/*
 * Adds a signed amount to a point task's collected line count, saves the task and routes a
 * refresh; DeletePhotoLogic passes -1 here.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.db.station.DBManager

/**
 * 点采任务.线路.更改实拍线路数
 */
@Logic("点采任务.线路.更改实拍线路数")
class PointLineChangeLogic : BaseAsynLogic() {

    var num :Int? = null

    var stopTaskId :Int? = null

    override fun setParams(params: Map<Any, Any>) {
        super.setParams(params)
        // Both entries must be present as Int, or the casts throw.
        stopTaskId = params["stopTaskId"] as Int
        num = params["num"] as Int
    }

    override fun run() {

        var stopTaskTemp = DBManager.queryStopTaskById(stopTaskId!!)
        if(stopTaskTemp != null) {
            // E.g. collLineNum 5 with num -1 becomes 4; when no task is found nothing is marked.
            stopTaskTemp.collLineNum = stopTaskTemp.collLineNum + num!!
            DBManager.updateStopTask(stopTaskTemp)

                val map: HashMap<String, Any> = HashMap()
                map["stopTask"] = stopTaskTemp
                LogicRouter.asynExecute("点采任务.刷新整体信息", map)

            markSuccess("")
        }

    }
}
