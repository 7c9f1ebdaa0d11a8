/*
 * Fetches trace data: setParams stores the caller's map, run sends it through
 * MainRequestManager.getTrace with this object as callback, and the response or error is handed
 * unchanged to markSuccess or markFailure.
 */
package com.sh.collectiondata.ui.fragment.model.logic;

import android.support.annotation.NonNull;

import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.annotation.Logic;
import com.sh.collectiondata.bean.response.TraceResponse;
import com.sh.collectiondata.net.MainRequestManager;

import java.util.HashMap;
import java.util.Map;

@Logic("选择公交线路")
public class ChoseTaskLogic extends BaseAsynLogic implements RequestCallBack<TraceResponse> {

    /**
     * Holds the map given to setParams; run casts it to HashMap, so callers must pass a HashMap
     * and call setParams before run.
     */
    Map map;

    @Override
    public void setParams(@NonNull Map params) {
        this.map = params;
    }

    @Override
    public void run() {
        MainRequestManager.getTrace((HashMap) map, this);
    }

    @Override
    public void successCallBack(TraceResponse result) {
        markSuccess(result);
    }

    @Override
    public void failedCallBack(ResponseError responseError) {
        markFailure(responseError);
    }
}
