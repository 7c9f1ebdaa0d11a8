/*
 * Claims a bus line task and stores it locally. setParams builds the POST parameters from the user
 * name and the Busline passed under "busline". run sends them with
 * BuslineRequestManager.busLockTask, and successCallBack moves the database work onto
 * ExecutorsWork.pool. There the task is inserted through BusLine1DBManager, and bus fans also get
 * the line and its stops written to local tables. The busline field is shared between setParams
 * and that worker, which updates it in place.
 */
package com.sh.collectiondata.ui.fragment.model.logic;

import android.support.annotation.NonNull;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.annotation.Logic;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.response.ResponseLockTask;
import com.sh.collectiondata.db.busline.BusLine1DBManager;
import com.sh.collectiondata.db.busline.BusLineDB;
import com.sh.collectiondata.db.busline.StopKnowDB;
import com.sh.collectiondata.net.BuslineRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Logic("抢公交任务")
public class LockBuslineLogic extends BaseAsynLogic implements RequestCallBack<ResponseLockTask> {

    Map<String, String> params;
    /**
     * The same Busline object the caller passed in, so the myId and nextStopName set by the worker
     * are visible to the caller.
     */
    Busline busline;

    @Override
    public void setParams(@NonNull Map params) {
        Map<String, String> postParams = CommonReqParams.getBaseParams();
        postParams.put("userName", ConApplication.getUserInfo().getUserName());
        // The map must hold a Busline under "busline", because its buslineId is read right away.
        busline = (Busline) params.get("busline");
        postParams.put("lineId", busline.buslineId);
        postParams.put("deviceInfo", "");
        //版本号为2
        postParams.put("version", "2");
        this.params = postParams;
    }

    @Override
    public void run() {
        BuslineRequestManager.busLockTask(params, this);
    }

    @Override
    public void successCallBack(final ResponseLockTask response) {
        // Proceeds when status is "1", or with another status when code is "BUS_LINE_ALERT0001";
        // only when both checks fail does it complete with the server message.
        if (!response.status.equals("1")&&!response.code.equals("BUS_LINE_ALERT0001")) {
            markFailure(response.message);
            return;
        }

        // Database writes run on the pool instead of the callback thread, so markSuccess and
        // markFailure are called from that worker.
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                BusLineTaskVO vo = response.getData().taskInfo;
                // A response without taskInfo fails here before any database write.
                if (vo == null) {
                    markFailure("不支持旧任务");
                    return;
                }
                boolean isSuccess = BusLine1DBManager.INSTANCE.insetBusLine(vo);
                // A bus fan's screens read the line and its stops from the busline and stop_known tables.
                if (isSuccess && ConApplication.getUserInfo().isBusFans()) {
                    busline.myId = vo.taskMyId;
                    List<Stop> stops = new ArrayList<>();
                    for (BusLineTaskVO.BusLineTaskStationBO station : vo.stations) {
                        Stop stop = new Stop();
                        stop.stopName = station.stationName;
                        stop.pointX = station.x;
                        stop.pointY = station.y;
                        stop.buslineId = busline.buslineId;
                        stop.myId = busline.myId;
                        stops.add(stop);
                    }
                    // nextStopName becomes the second station's name; a line with zero or one
                    // station keeps its previous value.
                    if (stops.size() > 1)
                        busline.nextStopName = stops.get(1).stopName;
                    new StopKnowDB().addStopKnowList(stops);
                    new BusLineDB().addBusLineList(ConApplication.getUserInfo().getUserName(), Collections.singletonList(busline));
                }
                if (isSuccess) {
                    markSuccess(vo);
                } else {
                    UmengUtil.onEvent(ConApplication.getContext(), "BusTask_Rob_Fail");
                    markFailure("开始做任务失败");
                }
            }
        });
     }

    @Override
    public void failedCallBack(ResponseError responseError) {
        markFailure(responseError.msg);

    }
}
