/*
 * Requests one page of the line task list. setParams copies the caller's map into its own HashMap
 * and adds fields, run posts it with TaskRequestManager.queryLineTaskList, and successCallBack
 * flags whether the result is the first page. That check reads the "page" value stored in
 * setParams.
 */
package com.sh.collectiondata.ui.fragment.model.logic;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.deviceidlibrary.DeviceIdUtil;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.annotation.Logic;
import com.sh.collectiondata.bean.response.ResponseQueryLineTask;
import com.sh.collectiondata.net.TaskRequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询任务列表
 */

@Logic("首页.查询任务列表")
public class QueryTaskListLogic extends BaseAsynLogic implements RequestCallBack<ResponseQueryLineTask> {

    private final String TAG = "QueryTaskListLogic";

    HashMap map = new HashMap();


    @Override
    public void setParams(@NonNull Map params) {

        // "pageIndex" is required. putAll runs after "page" is set, so a caller entry named "page"
        // replaces it, while isList, radius, deviceInfo and userName are set afterwards and
        // override caller entries.
        map.put("page", params.get("pageIndex").toString());
        map.putAll(params);
        map.put("isList", "1");
        String batchSeqs = params.get("batchSeqs") != null ? params.get("batchSeqs").toString() : "";
        // radius "10" is added when batchSeqs is absent or empty, or when descType is present and
        // not "1"; batchSeqs "12" with descType "1" or absent sends no radius.
        if (TextUtils.isEmpty(batchSeqs)
                || (params.get("descType") != null && !params.get("descType").toString().equals("1"))) {
            map.put("radius", "10");
        }
        map.put("deviceInfo", DeviceIdUtil.getDeviceId(ConApplication.getContext()));
        EnterpriseDTO enterpriseDTO = ConApplication.getUserInfo();
        if (enterpriseDTO != null) {
            map.put("userName", enterpriseDTO.getUserName());
        }

    }


    @Override
    public void run() {
        Log.i(TAG, "run() url" + Urls.paipai.QUERY_LINE_TASK_LIST + "  prarams+" + map.toString() + "    ");
        TaskRequestManager.queryLineTaskList(map, this);
    }

    @Override
    public void successCallBack(ResponseQueryLineTask result) {
        Log.d(TAG, "success=====" + result.toString());

        //标记是否为第一页
        if (map.get("page").equals("1")) {
            // Only a stored page equal to the string "1" marks the first page, so pageIndex
            // Integer 1 qualifies through its toString.
            result.isFrist = true;
        } else {
            result.isFrist = false;
        }
        markSuccess(result);
    }

    @Override
    public void failedCallBack(ResponseError responseError) {
        if (responseError != null) {
            Log.d(TAG, responseError.msg != null ? responseError.msg : "");
            markFailure(responseError);
        } else {
            markFailure(new ResponseError());
        }
    }


}
