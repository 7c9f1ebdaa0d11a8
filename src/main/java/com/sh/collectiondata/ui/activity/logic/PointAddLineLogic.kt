/*
 * Saves a stop board added to a point task and, if its station exists, raises the task's collected
 * line count by one before routing a task refresh. The board arrives through setParams; run
 * reports the board on success or a null failure when the insert fails.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.db.station.DBManager

/**
 * 点采任务.线路.新增
 * 直接缓存
 */
@Logic("点采任务.线路.新增")
class PointAddLineLogic : BaseAsynLogic() {

    /**
     * 站点
     */
    var stopBoard: StopBoard? = null

    override fun setParams(params: Map<Any, Any>) {
        super.setParams(params)
        this.stopBoard = params["stopBoard"] as StopBoard
    }

    override fun run() {
        val insertStopBoard = DBManager.insertStopBoard(this.stopBoard)

        if (insertStopBoard) {

            val queryStationByBoardID = DBManager.queryStation(this.stopBoard!!.stationId)
            // With no station row, the board stays saved but no counts change.
            if(queryStationByBoardID.size == 0){
                markSuccess(this.stopBoard)
                return
            }

            val stopTaskTemp = DBManager.queryStopTaskById(this.stopBoard!!.stopTaskId)

            //在此只需要记录线路就可
                stopTaskTemp.collLineNum = stopTaskTemp.collLineNum + 1

            DBManager.updateStopTask(stopTaskTemp)

            val map: HashMap<String, Any> = HashMap()
            map["stopTask"] = stopTaskTemp
            LogicRouter.asynExecute("点采任务.刷新整体信息", map)

            markSuccess(this.stopBoard)
        } else {
            markFailure(null)
        }
    }
}
