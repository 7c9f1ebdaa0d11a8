/*
 * Deletes one line's stop board and its photos, lowers the owning stop task's collLineNum by one
 * and saves the task. It then routes that task to "点采任务.刷新整体信息" and posts a line change for the
 * board's stationId through LineObservable. setParams must run before run, because every step
 * dereferences stopBoard.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.observable.LineObservable

@Logic("点采任务.线路.删除")
class PointRemoveLineLogic : BaseAsynLogic() {
    var stopBoard: StopBoard? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        stopBoard = params["stopBoard"] as StopBoard
    }

    override fun run() {
        // A taskLineId of -1 means photos are deleted by newStopBoardId; otherwise they are
        // deleted by taskLineId. In both cases the board row itself is removed by id.
        if (stopBoard!!.taskLineId == -1) {
            DBManager.deleteStopPhotoByNewStopBoardId(stopBoard!!.newStopBoardId)
            DBManager.deleteStopBoardById(stopBoard!!.id)
        } else {
            DBManager.deleteStopPhotoByStopBoardId(stopBoard!!.taskLineId)
            DBManager.deleteStopBoardById(stopBoard!!.id)
        }

        val stopTask = DBManager.queryStopTaskById(stopBoard!!.stopTaskId)
        // The count drops by one on each call, e.g. 5 becomes 4.
        stopTask.collLineNum = stopTask.collLineNum - 1
        DBManager.updateStopTask(stopTask)

        val params = HashMap<Any, Any>()
        params["stopTask"] = stopTask
        LogicRouter.asynExecute("点采任务.刷新整体信息", params)
        val lineObervable = LineObservable.getLineObervable()
        lineObervable.postLineChange(stopBoard!!.stationId)

        markSuccess(stopBoard)

    }
}
