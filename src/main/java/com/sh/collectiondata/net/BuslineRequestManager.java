/*
 * Sends the bus-line collection requests to the server over a shared Volley queue. Nearly every
 * method follows the same path. It validates params and callback with
 * CommonRequestManager.checkRequestStatus, cancels pending requests carrying the method's tag, and
 * builds a PostRequest. That request's PostBaseResListener parses the reply into the given
 * response class and hands it to the callback, and the request is then tagged and enqueued.
 * Because of the cancel step, calling a method again before its earlier request is answered drops
 * that earlier request, so its callback is never reached.
 */
package com.sh.collectiondata.net;

import com.android.volley.RequestQueue;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.PostBaseResListener;
import com.autonavi.paipai.common.net.PostRequest;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.RequestManager;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.bean.response.ReponseToBeSubmitTask;
import com.sh.collectiondata.bean.response.ResponseCity;
import com.sh.collectiondata.bean.response.ResponseLineCommitList;
import com.sh.collectiondata.bean.response.ResponseLockTask;
import com.sh.collectiondata.bean.response.ResponseReward;
import com.sh.collectiondata.bean.response.ResponseRewardAttend;

import java.util.Map;

public class BuslineRequestManager {

    private static final String TAG = "BuslineRequestManager";
    /**
     * Taken from RequestManager when the class is first loaded and shared by every method below,
     * so ConApplication's context must be available at that point.
     */
    static RequestQueue requestQueue = RequestManager
            .getInstance(ConApplication.getContext())
            .getRequestQueue();

    /**
     * 根据经纬度获取城市（公交端）
     *
     * @param params
     * @param callBack
     */
    public static void getCityByXY(Map<String, String> params,
                                   RequestCallBack callBack) {
        // Passed unchanged to PostRequest; every method here uses 100 except rootCheck.
        int taskId = 100;
        // A negative status means the params or callback were rejected; the method returns before
        // anything is cancelled or queued, so an earlier pending request with the same tag
        // survives.
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.GET_CITY_BY_XY;
        String requestTag = "busline_getCityByXY";
        // Drops any unanswered city lookup, so a reply for an older position cannot reach the
        // callback after a newer lookup has started.
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseCity>(ResponseCity.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 专项悬赏列表
     *
     * @param params
     * @param callBack
     */
    public static void servicesRewardList(Map<String, String> params,
                                          RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_REWARD_LIST;
        String requestTag = "busline_servicesRewardList";
        // Cancels only an earlier unanswered reward list request; the tag is unique to this
        // method.
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseReward>(ResponseReward.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 专项悬赏，参与任务号
     *
     * @param params
     * @param callBack
     */
    public static void servicesRewardAttend(Map<String, String> params,
                                            RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_REWARD_ATTEND;
        // Each method has its own tag, so attending a reward cancels only an earlier unanswered
        // attend request, not a pending reward list.
        String requestTag = "busline_servicesRewardAttend";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseRewardAttend>(ResponseRewardAttend.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * Asks for the tasks waiting to be submitted, using the same validate, cancel, build and
     * enqueue path, with the reply parsed as ReponseToBeSubmitTask.
     */
    public static void toBeSubmitTask(Map<String, String> params,
                                      RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.TO_BE_SUBMIT_TASK;
        String requestTag = "busline_toBeSubmitTask";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ReponseToBeSubmitTask>(ReponseToBeSubmitTask.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 未审核线路列表
     *
     * @param params
     * @param callBack
     */
    public static void unAuditedList(Map<String, String> params,
                                     RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.UN_AUDITED_LIST;
        // The unaudited and audited lists use separate tags even though both parse into
        // ResponseLineCommitList, so both can be in flight at once.
        String requestTag = "busline_unAuditedList";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseLineCommitList>(ResponseLineCommitList.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 已审核线路列表
     *
     * @param params
     * @param callBack
     */
    public static void auditedList(Map<String, String> params,
                                   RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.AUDITED_LIST;
        String requestTag = "busline_auditedList";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseLineCommitList>(ResponseLineCommitList.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 锁定公交任务
     *
     * @param params
     * @param callBack
     */
    public static void busLockTask(Map<String, String> params,
                                   RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_BUS_LOCK_TASK;
        // Lock and unlock share this tag, so a new lock call also cancels any unlock request still
        // waiting in the queue.
        String requestTag = "busline_busLockTask";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseLockTask>(ResponseLockTask.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 解锁公交任务
     *
     * @param params
     * @param callBack
     */
    public static void busUnLockTask(Map<String, String> params,
                                     RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_BUS_UN_LOCK_TASK;
        // Reuses the lock tag and calls no cancelAll, so successive unlock requests all stay
        // queued, while a later busLockTask call cancels any that are still pending.
        String requestTag = "busline_busLockTask";
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<BaseResponse>(BaseResponse.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    /**
     * 解锁精简版评论
     *
     * @param params
     * @param callBack
     */
    public static void unLockComment(Map<String, String> params,
                                     RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_UNLOCK_COMMENT;
        String requestTag = "busline_unLockComment";
        requestQueue.cancelAll(requestTag);
        // The reply is delivered to the callback parsed as a plain String, and, unlike the other
        // methods, no URL is logged afterwards.
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<String>(String.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * 采集点实时位置轨迹
     *
     * @param params
     * @param callBack
     */
    public static void positionDataTrans(Map<String, String> params,
                                         RequestCallBack callBack) {
        int taskId = 100;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.line.SERVICES_POST_POSITION_DATA_TRANS;
        // This tag has no busline_ prefix. A new position upload cancels the previous one if it is
        // still unanswered, so rapid successive uploads can drop earlier ones.
        String requestTag = "positionDataTrans";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseLockTask>(ResponseLockTask.class, callBack),
                params,
                taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }

    public static void rootCheck(Map<String, String> params,
                                 RequestCallBack callBack) {
        // Follows the same path but passes 2 as taskId, uses the common paipai URL instead of a
        // line URL, and parses the reply as ResponseLockTask.
        int taskId = 2;
        if (CommonRequestManager.checkRequestStatus(params, callBack) < 0) {
            return;
        }
        String url = Urls.paipai.ROOT_CHECK;
        String requestTag = "rootCheck";
        requestQueue.cancelAll(requestTag);
        PostRequest request = new PostRequest(url,
                new PostBaseResListener<ResponseLockTask>(ResponseLockTask.class, callBack),
                params, taskId);
        request.setTag(requestTag);
        requestQueue.add(request);
        LogUtil.i(TAG, "url = " + url);
    }
}
