/*
 * Removes a station added during collection together with its photos and stop boards, all found by
 * the station's boardId, then takes it back out of its point task's totals and routes a refresh. A
 * null station makes run do nothing, marking neither success nor failure.
 */
package com.sh.collectiondata.ui.activity.logic

import android.util.Log

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.db.station.DBManager

/**
 * 删除调查点信息
 */
@Logic("点采任务.站桩.删除新站桩")
class PointDeleteNewStationLogic() :BaseAsynLogic(){
    var station:Station?=null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        station=params["station"] as Station
    }

    override fun run() {
        val station = this.station
        if (station!=null){

            //删除所有新增调查点的照片
            DBManager.deleteStationPhotoByStationId(station.boardId)
            //获取该调查点的点位,以及该站点的线路

            var stopBoardList=DBManager.queryStopBoardByStationID(station.boardId)
            // The boards are read before this delete so that their count is still known for the
            // totals below.
            DBManager.deleteStopBoardByStationId(station.boardId)

            DBManager.deleteStationByBoardId(station.boardId)

            var stopTask = DBManager.queryStopTaskById(this.station!!.stopTaskId)
            Log.e("asiaError","${this.station!!.stopTaskId}-----")
            stopTask.collboardNum = stopTask.collboardNum -  1
            // E.g. 2 boards take collLineNum from 7 to 5.
            stopTask.collLineNum = stopTask.collLineNum - stopBoardList.size
            DBManager.updateStopTask(stopTask)

            val map: HashMap<String, Any> = HashMap()
            map["stopTask"] = stopTask
            LogicRouter.asynExecute("点采任务.刷新整体信息", map)

            markSuccess("")
        }

    }

}
