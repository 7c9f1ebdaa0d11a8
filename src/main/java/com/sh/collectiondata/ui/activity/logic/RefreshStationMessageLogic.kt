/*
 * Handles "点采任务.刷新整体信息", the route the other logics send an updated stop task to. It posts that
 * task to the shared StationMessageObservable so its observers receive it, and does nothing when
 * no task is set.
 */
package com.sh.collectiondata.ui.activity.logic

import com.prinefen.router.logic.BaseAsynLogic
import com.prinefen.router.logic.annotation.Logic
import com.sh.collectiondata.bean.StopTask
import com.sh.collectiondata.ui.activity.observable.StationMessageObservable

@Logic("点采任务.刷新整体信息")
class RefreshStationMessageLogic : BaseAsynLogic() {
    var stopTask: StopTask? = null

    override fun setParams(params: MutableMap<Any, Any>) {
        super.setParams(params)
        stopTask = params["stopTask"] as StopTask
    }

    override fun run() {
        if (stopTask != null) {
            StationMessageObservable.getStationMessageObservable().postStationChange(stopTask!!)
        }
    }
}
