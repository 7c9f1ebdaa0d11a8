/*
 * Sends the station-task POST calls through one shared Volley RequestQueue. Each public method
 * first runs checkRequestStatus and returns without doing anything when the map, the callback or
 * the queue is null. Otherwise it builds a PostRequest whose PostBaseResListener parses the reply
 * into the given response class and hands it to the caller's RequestCallBack. Most methods first
 * cancel any queued request that carries their own tag, so only the latest call of that kind stays
 * pending. The trailing int passed to PostRequest is 200 everywhere except unLockComment, which
 * passes 201.
 */
package com.sh.collectiondata.net;

import com.android.volley.RequestQueue;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.net.PostBaseResListener;
import com.autonavi.paipai.common.net.PostRequest;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.RequestManager;
import com.autonavi.paipai.common.net.Urls;
import com.sh.collectiondata.bean.response.ResponseCommitList;
import com.sh.collectiondata.bean.response.ResponseLock;
import com.sh.collectiondata.bean.response.ResponseReward;
import com.sh.collectiondata.bean.response.ResponseRobActivity;
import com.sh.collectiondata.bean.response.ResponseStationCount;
import com.sh.collectiondata.bean.response.ResponseToBeCommitList;
import com.sh.collectiondata.bean.response.ResponseUnLock;

import java.util.Map;

/***
 * 获取车站任务列表接口
 */
public class StationRequestManager {
	
	/**
	 * Resolved once, when the class is first loaded, from the application context. Every method
	 * here shares it, and checkRequestStatus turns away all calls if it came back null.
	 */
	static RequestQueue requestQueue = RequestManager.getInstance(ConApplication.getContext()).getRequestQueue();
	
	//锁定任务
	public static void lockTask(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		// Drops any lockTask request still queued, so repeated calls leave a single pending lock.
		// Volley matches the tag by equality, so this string must stay identical to the one given
		// to setTag below.
		requestQueue.cancelAll("lockTask");
		PostRequest request = new PostRequest(Urls.station.GET_LOCK_TASK, new PostBaseResListener<ResponseLock>(ResponseLock.class, listener), requestData,
				200);
		request.setTag("lockTask");
		requestQueue.add(request);
	}
	
    //解锁任务
	public static void unLockTask(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		// Sets no tag and cancels nothing, so each unlock request is sent even while an earlier
		// one is still pending.
		PostRequest request = new PostRequest(Urls.station.GET_UN_LOCK_TASK, new PostBaseResListener<ResponseUnLock>(ResponseUnLock.class, listener), requestData,
				200);
		requestQueue.add(request);
	}
	
	//待提交任务
	public static void getToBeCommitList(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		// Same cancel, tag and add sequence as lockTask, keyed on its own tag, so the
		// to-be-committed and committed lists can load side by side.
		requestQueue.cancelAll("station_getToBeCommitList");
		PostRequest request = new PostRequest(Urls.station.GET_TOBE_COMMIT, new PostBaseResListener<ResponseToBeCommitList>(ResponseToBeCommitList.class, listener), requestData,
				200);
		request.setTag("station_getToBeCommitList");
		requestQueue.add(request);
	}
	
	//已提交任务
	public static void getCommitList(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		requestQueue.cancelAll("station_getCommitList");
		PostRequest request = new PostRequest(Urls.station.GET_COMMITTED, new PostBaseResListener<ResponseCommitList>(ResponseCommitList.class, listener), requestData,
				200);
		request.setTag("station_getCommitList");
		requestQueue.add(request);
	}
	
	//活动
	public static void getActivityList(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		requestQueue.cancelAll("station_getActivityList");
		// The reply for the task-center endpoint is parsed as ResponseReward.
		PostRequest request = new PostRequest(Urls.station.GET_TASK_CENTER, new PostBaseResListener<ResponseReward>(ResponseReward.class, listener), requestData,
				200);
		request.setTag("station_getActivityList");
		requestQueue.add(request);
	}
	
	public static void robActivity(Map<String,String> requestData, RequestCallBack listener) {
        int status = checkRequestStatus(requestData, listener);
        if (status < 0)
            return;

        // Replaces any pending rob request, so only the most recent attempt reaches the queue.
        requestQueue.cancelAll("station_robActivity");
        PostRequest request = new  PostRequest(Urls.station.ROB_TASK_CENTER, new PostBaseResListener<ResponseRobActivity>(ResponseRobActivity.class, listener), requestData, 200);
        request.setTag("station_robActivity");
        requestQueue.add(request);
    }
	
	//获取未提交条数
	public static void getUnSubmitList(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		requestQueue.cancelAll("getStationUnSubmitList");
		PostRequest request = new PostRequest(Urls.station.GET_UN_SUBMIT_LIST, new PostBaseResListener<ResponseStationCount>(ResponseStationCount.class, listener), requestData,
				200);
		request.setTag("getStationUnSubmitList");
		requestQueue.add(request);
	}
	
	//锁定站点后回调接口
	public static void unLockComment(Map<String, String> requestData, RequestCallBack listener) {
		int status = checkRequestStatus(requestData, listener);
		if (status < 0)
			return;

		requestQueue.cancelAll("station_unLockComment");
		// The reply is parsed as a plain String instead of a response bean, and the trailing
		// argument is 201 rather than 200.
		PostRequest request = new PostRequest(Urls.station.UNLOCK_COMMENT, new PostBaseResListener<String>(String.class, listener), requestData, 201);
		request.setTag("station_unLockComment");
		requestQueue.add(request);
	}
	/**
	 * Returns a negative code for the first missing input, checked in this order: -1 for a null
	 * map, -2 for a null callback, -3 for a null queue, otherwise 0. Callers only test for a value
	 * below zero, so a rejected call returns silently and no callback fires.
	 */
	private static int checkRequestStatus(Map<String, String> requestData, RequestCallBack listener) {
		if (null == requestData)
			return -1;

		if (null == listener)
			return -2;

		if (requestQueue == null)
			return -3;

		return 0;
	}
	
}
