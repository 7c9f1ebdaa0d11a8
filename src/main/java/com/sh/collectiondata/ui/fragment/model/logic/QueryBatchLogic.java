/*
 * Queries the batch list: setParams adds "appVersion" to the caller's map and keeps it, run sends
 * it through TaskRequestManager.queryBatchList, and the callbacks complete the logic with the
 * response or error.
 */
package com.sh.collectiondata.ui.fragment.model.logic;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.annotation.Logic;
import com.sh.collectiondata.bean.response.ResponseQueryBatch;
import com.sh.collectiondata.net.TaskRequestManager;

import java.util.Map;

/**
 * 批次任务查询
 */
@Logic("批次任务查询")
public class QueryBatchLogic extends BaseAsynLogic implements RequestCallBack<ResponseQueryBatch> {

    private final String TAG       = "QueryBatchLogic";
    /**
     * Static, so once set to "446" on first use it keeps that value for every instance.
     */
    private static String appVersion = "";

    @Override
    public void setParams(@NonNull Map params) {
        // postParams is the caller's own map, not a copy, so the caller also sees the added
        // appVersion entry.
        Map postParams = params;
        if(TextUtils.isEmpty(appVersion)){
            appVersion = "446";
        }
        postParams.put("appVersion", appVersion);
        this.params = postParams;
    }

    Map<String, String> params;

    @Override
    public void run() {
        TaskRequestManager.queryBatchList(params, this);
    }

    @Override
    public void successCallBack(ResponseQueryBatch result) {
        Log.d(TAG, result.data.toString());
        markSuccess(result);
    }

    @Override
    public void failedCallBack(ResponseError responseError) {
        // A null error still completes with a new ResponseError, so this method never passes a
        // null failure value.
        if (responseError != null) {
            Log.d(TAG, responseError.msg != null ? responseError.msg : "");
            markFailure(responseError);
        } else {
            markFailure(new ResponseError());
        }
    }
}
