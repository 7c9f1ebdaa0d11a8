/*
 * Issues the batch-list and line-task-list queries over the shared Volley queue with a guard,
 * cancel, tag and add sequence. CommonRequestManager.checkRequestStatus vets the inputs, then any
 * earlier request with the same tag is cancelled. A PostRequest with a typed PostBaseResListener
 * then delivers the parsed response to the caller. Unlike the station requests, both pass 100 as
 * the final PostRequest argument.
 */
package com.sh.collectiondata.net;

import com.android.volley.RequestQueue;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.net.CommonRequestManager;
import com.autonavi.paipai.common.net.PostBaseResListener;
import com.autonavi.paipai.common.net.PostRequest;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.RequestManager;
import com.autonavi.paipai.common.net.Urls;
import com.sh.collectiondata.bean.response.ResponseQueryBatch;
import com.sh.collectiondata.bean.response.ResponseQueryLineTask;

import java.util.Map;

public class TaskRequestManager {
	/**
	 * Obtained once, at class load, from the application-wide RequestManager and shared by both
	 * queries.
	 */
	static RequestQueue requestQueue = RequestManager.getInstance(ConApplication.getContext()).getRequestQueue();

	/**
	 * 获取批次列表
	 * @param requestData
	 * @param listener
	 */
	public static void queryBatchList(Map<String, String> requestData, RequestCallBack listener) {
		int status = CommonRequestManager.checkRequestStatus(requestData, listener);
		if (status < 0)
			return;
		// Cancelling before adding keeps at most one batch-list request pending. The tag here must
		// match the one passed to setTag.
		requestQueue.cancelAll("queryBatchList");
		PostRequest request = new PostRequest(Urls.paipai.QUERY_BATCH_LIST, new PostBaseResListener<ResponseQueryBatch>(ResponseQueryBatch.class, listener), requestData, 100);
		request.setTag("queryBatchList");
		requestQueue.add(request);
	}

	/**
	 * 获得任务列表
	 * @param requestData
	 * @param listener
	 */
	public static void queryLineTaskList(Map<String, String> requestData, RequestCallBack listener) {
		int status = CommonRequestManager.checkRequestStatus(requestData, listener);
		if (status < 0)
			return;
		// Same pattern as queryBatchList under its own tag, so a batch query and a line-task query
		// never cancel each other.
		requestQueue.cancelAll("queryLineTaskList");
		PostRequest request = new PostRequest(Urls.paipai.QUERY_LINE_TASK_LIST, new PostBaseResListener<ResponseQueryLineTask>(ResponseQueryLineTask.class, listener), requestData, 100);
		request.setTag("queryLineTaskList");
		requestQueue.add(request);
	}
}
