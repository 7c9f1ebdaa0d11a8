/*
 * Inserts a new station and, once it is saved, adds it to its point task's totals: the board count
 * rises by one and the line count by the number of stop boards already stored under the station's
 * boardId. The task is then saved and a refresh logic is routed; a failed insert or update ends in
 * a null failure.
 */
package com.sh.collectiondata.ui.activity.logic

import android.util.Log

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.db.station.DBManager

/**
 * 点采任务.站桩新增 站桩缓存到数据库
 */
@Logic("点采任务.站桩.新增")
class PointAddStationLogic : BaseAsynLogic() {

    var station: Station? = null
    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        this.station = params["station"] as Station

    }


    override fun run() {
        val result = DBManager.insertStation(this.station)

        //点位缓存到数据库，就需要更改对应点采任务基本信息
        if (result) {
            var stopTask = DBManager.queryStopTaskById(this.station!!.stopTaskId)
            val stationBoard = DBManager.queryStopBoardByStationID(this.station!!.boardId)

            Log.e("asiaError", "${this.station!!.stopTaskId}-----")

            stopTask.collboardNum = stopTask.collboardNum + 1
            // E.g. a station with 3 stored boards turns collLineNum 10 into 13.
            stopTask.collLineNum = stopTask.collLineNum + stationBoard.size
            if (DBManager.updateStopTask(stopTask)) {

                val map: HashMap<String, Any> = HashMap()
                map["stopTask"] = stopTask
                LogicRouter.asynExecute("点采任务.刷新整体信息", map)

                markSuccess(this.station)
            } else {
                markFailure(null)
            }

        } else {
            markFailure(null)
        }
    }
}
