/*
 * Builds and enqueues the app-wide requests on a shared Volley queue. The query methods pass
 * caller-supplied params straight through after CommonRequestManager.checkRequestStatus. The
 * OPEN_API methods instead assemble their own call: they join their fields into a query string or
 * map, turn it into an encontent value with PublicUtil.encodeRC4_Dynamic or EncontentUtil, and
 * post it with a serviceid plus either the user's stoken or the common base params.
 * PostBaseResListener parses each reply into the named response class and passes it to the
 * callback.
 */
package com.sh.collectiondata.net;

import com.android.volley.RequestQueue;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.ResponseCommon;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.PostBaseResListener;
import com.autonavi.paipai.common.net.PostRequest;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.RequestManager;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.EncontentUtil;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.CheckApp;
import com.sh.collectiondata.bean.response.ResponseAllSug;
import com.sh.collectiondata.bean.response.ResponseBindJpush;
import com.sh.collectiondata.bean.response.ResponseGetAppeal;
import com.sh.collectiondata.bean.response.ResponseNearTaskCount;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.bean.response.ResponseUserInfo;
import com.sh.collectiondata.bean.response.ResponseUserLevel;
import com.sh.collectiondata.bean.response.TraceResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MainRequestManager {

    /**
     * Fetched from RequestManager when the class is first loaded and shared by every method below.
     */
    static RequestQueue requestQueue = RequestManager
            .getInstance(ConApplication.getContext())
            .getRequestQueue();

    /**
     * 检查APP自动更新
     *
     * @param callBack
     */
    public static void checkUpdate(RequestCallBack callBack) {
        // Without a callback nobody can receive the result, so nothing is sent.
        if (callBack == null) {
            return;
        }
        String requestTag = "UPGRADE_URL";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(Urls.paipai.UPGRADE_URL,
                new PostBaseResListener<CheckApp>(CheckApp.class, callBack),
                null, 1);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 获取全部任务
     */
    public static void queryAllTask(Map<String, String> params,
                                    RequestCallBack callBack) {
        // The task, suggestion and nearby-count queries pass 200 to PostRequest, while getTrace
        // passes 100.
        int taskId = 200;
        // A negative status stops the call before any pending request with this tag is cancelled.
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String requestTag = "queryAllTask";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(Urls.paipai.QUERY_ALL_TASK,
                new PostBaseResListener<ResponseQueryAllTask>(ResponseQueryAllTask.class, callBack), params, taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 获取全部sug
     */
    public static void getAllSugList(Map<String, String> params,
                                     RequestCallBack callBack) {
        int taskId = 200;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String requestTag = "getAllSugList";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(Urls.paipai.QUERY_ALL_TASK_SUG,
                new PostBaseResListener<ResponseAllSug>(ResponseAllSug.class, callBack), params, taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 获取轨迹
     */
    public static void getTrace(Map<String, String> params,
                                RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String requestTag = "getTrace";
        // A new trace request cancels an unanswered earlier one, so only the latest trace reaches
        // a callback.
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(Urls.paipai.GET_BUSLINE_TRACK,
                new PostBaseResListener<TraceResponse>(TraceResponse.class, callBack), params, taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 获取附近任务数
     */
    public static void queryTaskCountByXY(Map<String, String> params,
                                          RequestCallBack callBack) {
        int taskId = 200;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String requestTag = "queryTaskCountByXY";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(Urls.paipai.QUERY_TASK_COUNT_BY_XY,
                new PostBaseResListener<ResponseNearTaskCount>(ResponseNearTaskCount.class, callBack), params, taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 申诉列表
     *
     * @param dto
     * @param callBack
     */
    public static void getAppealList(EnterpriseDTO dto,
                                     int pageIndex, int pageSize, RequestCallBack<ResponseGetAppeal> callBack) {
        // Only the callback is checked; dto must be non-null because its user name and stoken are
        // read below.
        if (callBack == null) {
            LogUtil.w("DevB", "callback == null");
            return;
        }
        String url = Urls.paipai.OPEN_API;

        String requestTag = "main_getAppealList";
        requestQueue.cancelAll(requestTag);

        // Plain query string; for example, pageIndex 1 and pageSize 20 give
        // "pageIndex=1&pageSize=20&userName=" followed by the user name, and the whole string is
        // then encoded into encontent.
        String content = "pageIndex=" + pageIndex
                + "&pageSize="
                + pageSize
                + "&userName="
                + dto.getUserName();
        String encontent = PublicUtil.encodeRC4_Dynamic(content, false);
        // A LinkedHashMap keeps serviceid, encontent and stoken in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serviceid", "200019");
        params.put("encontent", encontent);
        params.put("stoken", dto.getStoken());

        PostRequest request = new PostRequest(url, new PostBaseResListener<>(
                ResponseGetAppeal.class, callBack), params,
                2);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 上传申诉
     *
     * @param appealMsg
     * @param taskStyle
     * @param edittype
     * @param dataName
     * @param refId
     * @param myTaskId
     * @param callback
     */
    public static void uploadAppeal(String appealMsg, String taskStyle,
                                    String edittype, String dataName, String refId, String myTaskId,
                                    RequestCallBack<ResponseCommon> callback) {
        // Returns silently without a callback. ConApplication.getUserInfo() must return a user,
        // because its name and stoken are read below.
        if (callback == null) {
            return;
        }

        // All fields are joined in a fixed order into one query string, which is encoded as a
        // whole.
        String content = "reason=" + appealMsg + "&userName="
                + ConApplication.getUserInfo().getUserName() + "&type="
                + taskStyle + "&dev=" + PublicUtil.getMobileModel()
                + "&dataName=" + edittype + "&baseId=" + dataName
                + "&taskMyId=" + refId + "&taskType=" + myTaskId;
        String encontent = PublicUtil.encodeRC4_Dynamic(content,
                false);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serviceid", "200018");
        params.put("encontent", encontent);
        params.put("stoken", ConApplication.getUserInfo().getStoken());

        PostRequest request = new PostRequest(Urls.paipai.OPEN_API, new PostBaseResListener<>(ResponseCommon.class, callback), params,
                2);
        // No cancelAll is called here, so every appeal upload stays queued until it is sent.
        request.setTag("main_uploadAppeal");
        requestQueue.add(request);
    }

    /**
     * 获取用户经验——新版
     *
     * @param callBack
     */
    public static void getUserInfo(
            RequestCallBack<ResponseUserLevel> callBack) {
        // Checks no callback and cancels nothing. It shares the main_getUserInfo tag with the
        // overload below, whose cancelAll also drops a pending request from this method.
        String content = "username="
                + ConApplication.getUserInfo().getUserName()
                + "&source=GJXL";
        String encontent = PublicUtil.encodeRC4_Dynamic(content, false);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serviceid", "100016");
        params.put("encontent", encontent);
        params.put("stoken", ConApplication.getUserInfo().getStoken());

        PostRequest request = new PostRequest(Urls.paipai.OPEN_API,
                new PostBaseResListener<>(ResponseUserLevel.class, callBack), params,
                2);
        request.setTag("main_getUserInfo");
        requestQueue.add(request);
    }

    /**
     * 获取金币提现比例
     *
     * @param callBack
     */
    public static void getCashData(
            RequestCallBack<String> callBack) {
        // Builds the same serviceid and encontent as the user level request above; only the taskId
        // passed (3) and the tag differ.
        String content = "username="
                + ConApplication.getUserInfo().getUserName()
                + "&source=GJXL";
        String encontent = PublicUtil.encodeRC4_Dynamic(content, false);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serviceid", "100016");
        params.put("encontent", encontent);
        params.put("stoken", ConApplication.getUserInfo().getStoken());

        PostRequest request = new PostRequest(Urls.paipai.OPEN_API,
                new PostBaseResListener<>(ResponseCommon.class, callBack), params,
                3);
        request.setTag("main_getCashData");
        requestQueue.add(request);
    }

    /**
     * 获取用户信息
     *
     * @param callBack
     */
    public static void getUserInfo(String userName,
                                   RequestCallBack<ResponseUserInfo> callBack) {
        // A null callback stops the call before cancelAll runs, so pending requests under this tag
        // are kept.
        if (callBack == null) {
            return;
        }
        LogUtil.i("DevB", "userName = " + userName);
        String requestTag = "main_getUserInfo";
        // Cancelling this tag also removes a pending request from the one-argument getUserInfo,
        // which uses the same tag.
        requestQueue.cancelAll(requestTag);

        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("type", "1");

        // Unlike the hand-built strings above, the map is turned into encontent by EncontentUtil.
        // The getBaseParams map then receives serviceid and encontent on top of whatever it
        // already supplies.
        String encontent = EncontentUtil.getEncontent(params);
        Map<String, String> baseParams = CommonReqParams.getBaseParams();
        baseParams.put("serviceid", "200013");
        baseParams.put("encontent", encontent);

        PostRequest request = new PostRequest(Urls.paipai.OPEN_API,
                new PostBaseResListener<>(ResponseUserInfo.class, callBack), baseParams,
                2);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 绑定及解绑JPush服务
     *
     * @param mobile
     * @param bindId
     * @param key
     * @param callBack
     */
    public static void bindJPush(String userName,
                                 String mobile, String bindId, String key,
                                 RequestCallBack<ResponseBindJpush> callBack) {
        if (callBack == null) {
            return;
        }
        String requestTag = "main_bindJPush";
        // A new bind call cancels an earlier unanswered one, so only the most recent bind request
        // is sure to be answered.
        requestQueue.cancelAll(requestTag);

        // All five fields, including the fixed source GJXL, go into one map that is encoded
        // together into encontent.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("username", userName);
        params.put("bindid", bindId);
        params.put("key", key);
        params.put("source", "GJXL");

        String encontent = EncontentUtil.getEncontent(params);
        Map<String, String> baseParams = CommonReqParams.getBaseParams();
        baseParams.put("serviceid", "200012");
        baseParams.put("encontent", encontent);

        // Sent with serviceid 200012 and taskId 2 over the same base-params path as
        // getUserInfo(String, ...).
        PostRequest request = new PostRequest(Urls.paipai.OPEN_API,
                new PostBaseResListener<>(ResponseBindJpush.class, callBack), baseParams,
                2);
        request.setTag(requestTag);
        requestQueue.add(request);
    }
}
