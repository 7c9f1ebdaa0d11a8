/*
 * Recomputes whether a station is finished, stores the result as collectOver and reports any
 * change to the stop task. isOver reads the cached photo lists and station fields. run compares
 * that result with the stored flag, saves the station, and on a change routes num +1 or -1 with
 * stopTaskId to "点采任务.线路.更改实拍站桩数".
 */
package com.sh.collectiondata.ui.activity.logic

import android.text.TextUtils
import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.LogicRouter
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.Station
import com.sh.collectiondata.db.station.DBManager
import com.sh.collectiondata.ui.activity.cache.cacheStationPhotoList

@Logic("点采任务.站桩.更新站桩")
class PointUpdateStationLogic : BaseAsynLogic() {
    var station: Station? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        station = params["station"] as Station
    }

    override fun run() {
        val params = HashMap<Any, Any>()
        params["stopTaskId"] = station!!.stopTaskId
        val new = isOver()
        var num: Int? = 0

        // Only a change of state gives a delta: 0 to finished gives +1 and 1 to unfinished gives
        // -1. Any other pairing leaves num at 0, so nothing is routed.
        if (station!!.collectOver == 0 && new) {
            num = 1
        } else if (station!!.collectOver == 1 && new == false) {
            num = -1

        }

        if (new) {
            station!!.collectOver = 1
        } else {
            station!!.collectOver = 0
        }
        DBManager.updateStation(station)

        if (num != 0) {
            params["num"] = num!!
            LogicRouter.asynExecute("点采任务.线路.更改实拍站桩数", params)
        }

    }

    /**
     * Each check runs only if the earlier ones passed. The cached lists under "21" and "22" plus
     * boardId must not be empty, stationType must not be blank, and mustCollectLineNumOver must
     * reach mustCollectLineNum unless isNew parses as true. A hasStation of 1 counts as finished
     * even when any check fails.
     */
    fun isOver(): Boolean {
        var res = false

        res = cacheStationPhotoList.get("21" + station!!.boardId) != null && cacheStationPhotoList.get(
            "21" + station!!.boardId
        )!!.size != 0
        //拍摄了站照
        if (res) {
            res = cacheStationPhotoList.get("22" + station!!.boardId) != null && cacheStationPhotoList.get(
                "22" + station!!.boardId
            )!!.size != 0
        }
        //拍了站牌照（每个都得有，不少）
        if (res) {
            if (TextUtils.isEmpty(station!!.stationType)) {//站类型没选
                res = false
            }
        }
        if (TextUtils.isEmpty(station!!.isNew) == false && java.lang.Boolean.parseBoolean(station!!.isNew) == true) {
            //是新建的
        } else {
            //已采必采线路数不能少于必采线路数
            if (res) {
                if (station!!.mustCollectLineNum > station!!.mustCollectLineNumOver) {
                    res = false
                }
            }
        }


        //hasStation 为 1 时视为已完成
        if (res == false) {
            if (station!!.hasStation == 1) {
                res = true
            }
        }
        return res


    }
}
