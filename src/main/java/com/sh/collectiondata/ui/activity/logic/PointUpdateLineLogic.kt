/*
 * Saves an edited stop board, then uses its isCollect flag and the cached photos for its line to
 * work out a count change. The station's mustCollectLineNumOver is adjusted in memory, and num and
 * stopTaskId are routed to "点采任务.线路.更改实拍线路数". Only when that logic responds is the station passed
 * to "点采任务.站桩.更新站桩", which saves the station and checks whether it is finished.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.ILogicHandler
import com.prinefen.router.logic.LogicResult
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StopBoard
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList

@Logic("点采任务.线路.更新数据")
class PointUpdateLineLogic : BaseAsynLogic() {
    var stopBoard: StopBoard? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        stopBoard = params["stopBoard"] as StopBoard
    }

    override fun run() {
        DBManager.updateStopBoard(stopBoard)


        val list = DBManager.queryStation(stopBoard!!.stationId)
        // If the station query returns nothing, no counts change and no further logic runs.
        if (list != null && list.isNotEmpty()) {
            val params = HashMap<Any, Any>()
            if (stopBoard!!.isCollect == 0) {//未采
                val cacheStationPhotoList = cacheStationPhotoList
                // The cached list under "27" plus taskLineId decides the step: if it holds any
                // photos, num is 0 and the station's count is left unchanged.
                val cachePhotos = cacheStationPhotoList.get("27" + stopBoard!!.taskLineId)!!
                if (cachePhotos.size > 0) {
                    params["num"] = 0
                    params["stopTaskId"] = stopBoard!!.stopTaskId
                } else {
                    // Not collected and no cached photos: num is -1 and the done count drops, e.g.
                    // 3 becomes 2.
                    params["num"] = -1
                    params["stopTaskId"] = stopBoard!!.stopTaskId
                    list[0].mustCollectLineNumOver = (list[0].mustCollectLineNumOver - 1)
                }
            } else {
                val cacheStationPhotoList = cacheStationPhotoList
                val cachePhotos = cacheStationPhotoList.get("27" + stopBoard!!.taskLineId)!!
                if (cachePhotos.size > 0) {
                    params["num"] = 0
                    params["stopTaskId"] = stopBoard!!.stopTaskId
                } else {
                    // Collected and no cached photos: num is 1 and the done count rises, e.g. 2
                    // becomes 3.
                    params["num"] = 1
                    params["stopTaskId"] = stopBoard!!.stopTaskId
                    list[0].mustCollectLineNumOver = (list[0].mustCollectLineNumOver + 1)

                }
            }
            LogicRouter.asynExecute("点采任务.线路.更改实拍线路数", params,
                object : ILogicHandler {
                    // The station update is chained here, so it always follows the count change.
                    override fun onResponse(it: LogicResult) {
                        val params = HashMap<Any, Any>()
                        params["station"] = list[0]
                        LogicRouter.asynExecute("点采任务.站桩.更新站桩", params)
                    }

                })
        }
    }
}
