/*
 * Backs the unsubmitted-tasks tab of TaskPocketActivity by merging local task rows with server
 * data and driving delete and upload actions on them. A refresh asks the server for counts and its
 * system time, then rebuilds the list on a worker thread from DBManager. That rebuild merges
 * single tasks with package tasks, derives each package's status from its sub-tasks, and sorts by
 * overTime, newest first. Deletes unlock tasks on the server, wipe local rows and files, then open
 * an H5 comment page. Uploads mark tasks as status 2 and leave the transfer to UpZipService, which
 * reports back through uploadFinish.
 */
package com.sh.collectiondata.ui.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.enums.AlertType;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationWrapper;
import com.autonavi.paipai.common.utils.ParserCode;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.busstationcollection.utils.BusStationPublicUtil;
import com.sh.collectiondata.adapter.StationSubmitAdapter;
import com.sh.collectiondata.bean.StationUnSubmitCount;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseStationCount;
import com.sh.collectiondata.bean.response.ResponseUnLock;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.net.StationRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.common.H5UnLockCommentActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.paipai.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationUnSubmitCtrl {
    /**
     * Rows shown by the adapter; the same instance is handed to StationSubmitAdapter, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<StopTask> list;
    private ListView mListView;
    private StationSubmitAdapter adapter;
    private EnterpriseDTO user;
    private TaskPocketActivity activity;
    /**
     * Number of rows shown under tab 0; applyUploadFinish compares it with list.size() to notice
     * that a row was removed.
     */
    private int count;
    /**
     * Whether this tab is visible; network callbacks and upload updates return early or skip UI
     * refreshes while it is false.
     */
    private boolean is_show;
    /**
     * Selection-mode flag, kept here so initAdapter can reapply it to the adapter.
     */
    private boolean select;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    /**
     * Server system time from the last successful fetch; it is passed to the adapter and used as
     * the filter in the local task query, so it stays 0 until the first fetch succeeds.
     */
    private long currentTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
    /**
     * Per-batch result counters for deleteTasks; each unlock callback bumps one of them, and the
     * batch is finished when their sum equals the selection size.
     */
    private int delete_num_success = 0;
    private int delete_num_fail = 0;
    private final LinearLayout lay_loading;
    PocketDataCallBack pocketDataCallBack;
    private boolean isFirst = true;

    /**
     * Stores the views and callbacks, hides the loading view, and reads the logged-in user whose
     * name keys every local query; the adapter is created later in initAdapter.
     */
    public StationUnSubmitCtrl(TaskPocketActivity activity, SwipeToLoadLayout swipeToLoadLayout, ListView listView, PocketDataCallBack pocketDataCallBack, LinearLayout temp_lay_loading) {
        this.activity = activity;
        mSwipeToLoadLayout = swipeToLoadLayout;
        mListView = listView;
        this.pocketDataCallBack = pocketDataCallBack;
        lay_loading = temp_lay_loading;
        lay_loading.setVisibility(View.GONE);
        list = new ArrayList<StopTask>();
        user = ConApplication.getUserInfo();
    }

    /**
     * Refreshes the tab from the server and then from the local database. Every path hides the
     * loading view first, so it never stays up after a response.
     */
    private void getUnSubmitList() {

        StationRequestManager.getUnSubmitList(CommonReqParams.getBaseParams(), new RequestCallBack<ResponseStationCount>() {
            @Override
            public void successCallBack(ResponseStationCount response) {
                lay_loading.setVisibility(View.GONE);
                // When the tab is hidden, the refresh indicator and callback are left untouched.
                if (!is_show) {
                    return;
                }
                // The currentTime value is stored before the worker runs, because reInitTasksList
                // reads it for the local query.
                if (response.status.equals("1")) {
                    currentTime = response.data.systemTime;
                    adapter.setTime(currentTime);
                    // The database rebuild runs off the UI thread, but list and adapter are only
                    // changed inside runOnUiThread. The refresh indicator below is therefore
                    // stopped before the rebuild finishes.
                    ExecutorsWork.pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<StopTask> result = reInitTasksList();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                    // A non-empty result binds UpZipService with flag 0, so the
                                    // activity attaches to a service that is already running but
                                    // does not create one. Starting it is left to reInitTasksList.
                                    if (result.size() != 0) {
                                        Intent intent = new Intent(activity, UpZipService.class);
                                        intent.setAction("STATION_UP_LOAD");
                                        activity.bindService(intent, activity.conn, 0);
                                        list.addAll(result);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The count is taken after the list is refilled, so tab 0 and
                                    // onRefreshFinnish reflect the rows actually shown.
                                    count = list.size();
                                    setTabCount(response.data);
                                    if (pocketDataCallBack != null) {
                                        pocketDataCallBack.onRefreshFinnish(count > 0);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // On a non-success status the current rows are kept, and the count is
                    // recomputed from them.
                    count = list.size();
                    if (pocketDataCallBack != null) {
                        pocketDataCallBack.onRefreshFinnish(count > 0);
                    }
                    CommonToast.showShortToast(response.message);
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);

            }

            @Override
            public void failedCallBack(ResponseError e) {
                lay_loading.setVisibility(View.GONE);
                // Like the success path, a hidden tab gets only the loading view hidden.
                if (!is_show) {
                    return;
                }
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(count > 0);
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                CommonToast.showShortToast(e.msg);
            }
        });
    }

    /**
     * Tab 0 shows the local row count; tabs 1 and 2 take the server's unAuditCount and
     * auditedCount, and are skipped when the response has no data.
     */
    private void setTabCount(StationUnSubmitCount data) {
        activity.setTabText(0, count);
        if (data != null) {
            activity.setTabText(1, data.unAuditCount);
            activity.setTabText(2, data.auditedCount);
        }
    }

    public void clearSelecteds() {
        adapter.clearSelecteds();
    }

    public HashMap<String, StopTask> getSelecteds() {
        return adapter.getSelecteds();
    }

    /**
     * Must be called before setSelect, setIsDelete, clearSelecteds or any delete or upload,
     * because those all use the adapter. It is safe to call repeatedly: the adapter is built once
     * and then reattached.
     */
    public void initAdapter() {
        if (pocketDataCallBack != null) {
            pocketDataCallBack.onRefreshFinnish(count > 0);
        }
        // The adapter maps a row class name to its layout and view id; StopTask is the only type
        // registered.
        if (adapter == null) {
            HashMap<String, Integer[]> map = new HashMap<>();
            Integer[] ItemRes = new Integer[]{R.layout.item_station_submit, R.id.item_station_submit};
            map.put(StopTask.class.getName(), ItemRes);
            adapter = new StationSubmitAdapter(list, activity.getLayoutInflater(), map, activity);
        }
        adapter.setCheck(select);
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUnSubmitList();
            }
        });
        // A network fetch only happens when nothing is cached; otherwise the rows already held are
        // shown and refreshing is left to the pull gesture.
        if (list.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            getUnSubmitList();
        }
        setCount();
    }

    public void setCount() {
        activity.setTabText(0, count);
    }

    public void setIs_show(boolean flag) {
        is_show = flag;
    }


    /**
     * Changes the adapter's check mode as well, so it needs the adapter from initAdapter.
     */
    public void setSelect(boolean flag) {
        select = flag;
        adapter.setCheck(flag);
    }

    public boolean getSelect() {
        return select;
    }

    public void setIsDelete(boolean flag) {
        adapter.setIsDelete(flag);
    }

    public boolean getIs_show() {
        return is_show;
    }

    /**
     * Fills each package's derived fields from its sub-tasks in the database: collLineNum,
     * commitedCount, finished_num and taskStatus. finished_num counts sub-tasks in statuses 1 to
     * 6.
     */
    private void initPkgList(ArrayList<StopTask> list1) {
        int noStatrtFlag;
        int startedFlag;
        int uploadingFlag;
        int waitingFlag;
        int parseingFlag;
        int parsedFlag;
        // All six counters are reset for each package so counts do not carry over between
        // packages.
        for (StopTask task : list1) {
            task.subList = DBManager.queryStopTaskByPkgId(task.id);
            task.collLineNum = task.subNum;
            task.commitedCount = DBManager.getCommitedCountByPid(task.id);
            task.finished_num = 0;
            noStatrtFlag = 0;
            startedFlag = 0;
            uploadingFlag = 0;
            waitingFlag = 0;
            parseingFlag = 0;
            parsedFlag = 0;
            for (StopTask istask : task.subList) {
                switch (istask.taskStatus) {
                    case -1://-1没提交
                        noStatrtFlag++;
                        break;
                    case 0://0任务未开始
                        noStatrtFlag++;
                        break;
                    case 1://1任务进行中
                        task.finished_num++;
                        startedFlag++;
                        break;
                    case 2://2正在提交
                        task.finished_num++;
                        uploadingFlag++;
                        break;
                    case 3://3任务等待提交
                        task.finished_num++;
                        waitingFlag++;
                        break;
                    case 4://4任务暂停
                        task.finished_num++;
                        parseingFlag++;
                        break;
                    case 5://5任务上传完成
                        task.finished_num++;
                        parsedFlag++;
                        break;
                    case 6://6任务审核中
                        task.finished_num++;
                        break;
                }
            }
            // Status precedence is not-started, then submitting, waiting, in progress, paused, and
            // finally upload-complete. For example, sub-tasks with statuses {3, 1, 5} give the
            // package status 3. A package whose sub-tasks are all status 6, or that has none,
            // keeps the taskStatus loaded from the database.
            if (noStatrtFlag != 0) {
                //有没有开始的任务
                task.taskStatus = 0;
            } else if (uploadingFlag != 0) {
                //有正在提交的任务
                task.taskStatus = 2;
                task.uploadMessage = "已提交" + task.commitedCount + "/" + task.subNum + " 正在提交";
            } else if (waitingFlag != 0) {
                //有等待提交的任务
                task.taskStatus = 3;
                task.uploadMessage = "已提交" + task.commitedCount + "/" + task.subNum + " 等待提交";
            } else if (startedFlag != 0) {
                //有正在进行中的任务
                task.taskStatus = 1;
            } else if (parseingFlag != 0) {
                task.taskStatus = 4;
                task.uploadMessage = "已提交" + task.commitedCount + "/" + task.subNum + " 暂停";
            } else if (parsedFlag != 0) {
                task.taskStatus = 5;
            }
        }

    }


    /**
     * Appends packages that still have uncommitted sub-tasks to c. Packages with commitedCount >=
     * subNum, for example 4/4, are not shown, and their ids are queued for deletion.
     */
    private void addPkgList(ArrayList<StopTask> c, ArrayList<StopTask> c1) {
        List<Integer> ids = null;
        for (StopTask task : c1) {
            if (task.commitedCount < task.subNum) {
                c.add(task);
            } else {
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                ids.add(task.id);
            }
        }
        if (ids != null) {
            cleanInvalidData(ids);
        }
    }

    /**
     * The package rows are deleted on the shared pool without waiting, so the removal is not
     * finished when the list is returned.
     */
    private void cleanInvalidData(final List<Integer> invalidIds) {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.delete_task_PKG(invalidIds);
            }
        });
    }


    /**
     * Unlocks every selected task and removes it locally. One request is sent per task, the
     * requests run in parallel, and the loading dialog stays open until the last callback arrives.
     */
    public void deleteTasks() {
        HashMap<String, StopTask> map = adapter.getSelecteds();
        delete_num_success = 0;
        delete_num_fail = 0;
        activity.showLoadDialog("正在删除...");
        Set<String> set = map.keySet();
        Iterator<String> iterator = set.iterator();
        LocationWrapper locationWrapper = new LocationWrapper();
        while (iterator.hasNext()) {
            StopTask task = map.get(iterator.next());
            // Tasks with taskStyle 1 also have their LocationWrapper entry, keyed by
            // taskStationId, dropped before the request is sent.
            if (task.taskStyle == 1) {
                locationWrapper.delete(task.taskStationId + "");
            }
            deleteTask(task);
        }
    }

    /**
     * Sends one unlock request. For a package (pId > 0), pId goes in both taskStationId and myId,
     * and isPkg is set to 1.
     */
    private void deleteTask(final StopTask task) {
        Map<String, String> reqADD = CommonReqParams.getBaseParams();
        if (task.pId > 0) {
            reqADD.put("taskStationId", task.pId + "");
            reqADD.put("myId", task.pId + "");
            reqADD.put("isPkg", "1");
        } else {
            reqADD.put("taskStationId", task.taskStationId + "");
            reqADD.put("myId", task.myId + "");
        }
        long addTime = System.currentTimeMillis();

        StationRequestManager.unLockTask(reqADD, new RequestCallBack<ResponseUnLock>() {

            @Override
            public void successCallBack(ResponseUnLock data) {

                // The code BS_CODE2006 is handled the same as a Normal result, so local data is
                // removed in that case too.
                if (ParserCode.parserCode(data.code) == AlertType.Normal || data.code.equals("BS_CODE2006")) {
                    // The package's sub-tasks are reloaded from the database before deletion.
                    // toComment later reads this reloaded subList to collect their myIds.
                    if (task.pId > 0) {
                        task.subList = DBManager.queryStopTaskByPkgId(task.id);
                        if (task.subList != null)
                            for (StopTask istask : task.subList) {
                                clearTaskWithDelete(istask);
                            }
                        DBManager.delete_task_PKG(task);
                    } else {
                        clearTaskWithDelete(task);
                    }
                    delete_num_success++;
                } else {
                    CommonToast.showShortToast(data.message);
                    delete_num_fail++;
                }

                // Completion is detected by counting callbacks against getSelecteds().size(), so
                // the selection must not change while requests are pending. With 3 selected tasks,
                // the third callback to arrive (success or failure) shows the summary and calls
                // toComment.
                if ((delete_num_success + delete_num_fail) == getSelecteds().size()) {
                    if (delete_num_success > 0) {
                        CommonToast.showShortToast("成功" + delete_num_success + "条，失败" + delete_num_fail + "条");
                    } else {
                        CommonToast.showShortToast("任务删除失败");
                    }
                    toComment();
                }
            }


            @Override
            public void failedCallBack(ResponseError error) {

                delete_num_fail++;
                if ((delete_num_success + delete_num_fail) == getSelecteds().size()) {
                    if (delete_num_success > 0) {
                        CommonToast.showShortToast("成功" + delete_num_success + "条，失败" + delete_num_fail + "条");
                    } else {
                        CommonToast.showShortToast("任务删除失败");
                    }
                    toComment();
                }
            }

        });
    }

    /**
     * Removes every local trace of one task: its package row when pId > 0, the task row, its
     * station link, board lines, photos, and its folder on disk.
     */
    private void clearTaskWithDelete(StopTask task) {
        if (task.pId > 0) {
            DBManager.delete_task_PKG(task);
        }
        DBManager.deleteStopTask(task.id);
        DBManager.deleteStationStopTaskId(task.id);
        DBManager.deleteStopBoard(task.id);//删除划线信息
        DBManager.deleteStopPhotoByStopTaskId(task.id);//删除图片信息
        // The folder name is userName_taskStationId_myId; for example, user "u" with station 12
        // and myId 34 gives "u_12_34" under the root directory.
        String stopPath = task.userName + "_" + task.taskStationId + "_" + task.myId;
        String path = BusStationPublicUtil.getRootDirectory() +
                File.separator + stopPath;
        PublicUtil.deleteFolder(new File(path));
    }


    /**
     * Runs once a delete batch ends. It starts a refresh, closes the dialog, and opens the H5
     * comment page for the deleted tasks.
     */
    private void toComment() {
        list.clear();
        adapter.notifyDataSetChanged();
        getUnSubmitList();
        activity.closeLoadDialog();

        StringBuffer buffer = new StringBuffer();
        Set<String> keys = getSelecteds().keySet();
        StopTask task;
        for (String key : keys) {
            task = getSelecteds().get(key);
            // A package adds the myIds of its sub-tasks that are not in status 6; a single task
            // adds its own myId.
            if (task.pId > 0) {
                for (StopTask istask : task.subList) {
                    if (istask.taskStatus != 6) {
                        buffer.append(istask.myId).append(",");
                    }
                }
            } else {
                buffer.append(task.myId).append(",");
            }
        }
        String myids;
        // The trailing comma is removed, so ids 3 and 7 become "3,7". With no ids, the string is
        // left empty.
        if (buffer.length() > 0) {
            myids = buffer.delete(buffer.length() - 1, buffer.length()).toString();
        } else {
            myids = buffer.toString();
        }
        // The myId list goes as the last query parameter of the H5 comment URL.
        String H5_UNLOCK_COMMENT = Urls.station.H5_UNLOCK_COMMENT + "taskStationId=a&myId=" + myids;
        Intent intent = new Intent(activity, H5UnLockCommentActivity.class);
        intent.putExtra("h5url", H5_UNLOCK_COMMENT);
        activity.startActivity(intent);
    }


    /**
     * Uploads the selected tasks. When the network status string is empty or ends with "1", it
     * submits at once; otherwise the user confirms in a dialog first.
     */
    public void uploadTasks() {
        final HashMap<String, StopTask> map = adapter.getSelecteds();
        String netWorkStatus = PublicUtil.checkNetworkInfo(activity);
        // The map is captured before the dialog opens, so the dialog acts on the selection as it
        // was when upload was pressed.
        if (TextUtils.isEmpty(netWorkStatus) || netWorkStatus.endsWith("1")) {
            uploadTask(map);
        } else {
            showNoWifiDialog(map);
        }

    }

    /**
     * Leaves selection mode, marks each selected task as submitting, and then reloads the list
     * from the database on the calling thread.
     */
    private void uploadTask(HashMap<String, StopTask> selecteds) {
        setSelect(false);
        Set<String> set = selecteds.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            uploadTask(selecteds.get(key));
        }
        // Because the marked tasks now have status 2, this rebuild also starts UpZipService.
        ArrayList<StopTask> selectedLis = reInitTasksList();
        list.clear();
        if (selectedLis != null && selectedLis.size() != 0) {
            list.addAll(selectedLis);
        } else {
            CommonToast.showShortToast("暂无任务");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The negative button submits and the neutral button only dismisses, so cancelling leaves the
     * tasks and the selection mode unchanged.
     */
    private void showNoWifiDialog(final HashMap<String, StopTask> selecteds) {
        new AlertDialog.Builder(activity)
                .setMessage("提交会耗费流量,建议使用wifi提交")
                .setNegativeButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadTask(selecteds);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The in-memory row is updated for the adapter. For persistence, a package updates its
     * sub-tasks' status (which initPkgList later derives the package status from), while a single
     * task saves the task row itself.
     */
    private void uploadTask(StopTask task) {
        task.taskStatus = 2;
        task.uploadMessage = "等待提交";
        if (task.pId > 0) {
            DBManager.updateSonTaskStatus(task.id, 2);
        } else {
            DBManager.updateStopTask(task);
        }
    }


    /**
     * Builds the full display list, with single tasks for this user filtered by currentTime and
     * package tasks that still have uncommitted sub-tasks. It is called both from the pool thread
     * and from the UI thread.
     */
    private ArrayList<StopTask> reInitTasksList() {
        ArrayList<StopTask> c = DBManager.queryStopTask(user.getUserName(), currentTime);
        ArrayList<StopTask> c1 = DBManager.get_Task_PKG_List(user.getUserName());
        initPkgList(c1);
        addPkgList(c, c1);
        // An empty list gives high = -1, so sort does nothing.
        sort(c, 0, c.size() - 1);
        // The service is bound and started at most once per rebuild, on the first task found in
        // status 2 or 3.
        for (StopTask task : c) {
            if (task.taskStatus == 2 || task.taskStatus == 3) {//启动上传
                Intent intent = new Intent(this.activity, UpZipService.class);
                intent.setAction("STATION_UP_LOAD");
                activity.bindService(intent, activity.conn, 0);
                activity.startService(intent);
                break;
            }
        }
        return c;
    }

    public void uploadFinish(StopTask task) {
        // The service goes on changing task, so the fields read are copied now.
        final StopTask update = new StopTask();
        update.id = task.id;
        update.myId = task.myId;
        update.pId = task.pId;
        update.uploadProgress = task.uploadProgress;
        update.uploadMessage = task.uploadMessage;
        update.taskStatus = task.taskStatus;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyUploadFinish(update);
            }
        });
    }

    /**
     * Runs on the UI thread. It copies an upload update onto the matching row, then removes at
     * most one finished row.
     */
    private void applyUploadFinish(final StopTask task) {

        for (StopTask istask : list) {
            if (istask.myId == task.myId) {
                istask.uploadProgress = task.uploadProgress;
                istask.uploadMessage = task.uploadMessage;
                istask.taskStatus = task.taskStatus;
                break;
            } else if (task.pId > 0) {
                if (istask.id == task.pId) {
                    istask.currentUpingId = task.id;
                    istask.uploadProgress = task.uploadProgress;
                    istask.uploadMessage = task.uploadMessage;
                    istask.taskStatus = task.taskStatus;
                    // Each sub-task reaching status 6 raises the committed count by one. For
                    // example, 1/3 becomes 2/3, and the message is prefixed with that count.
                    if (istask.taskStatus == 6) {
                        istask.commitedCount++;
                    }
                    //更新已提交数量
                    istask.uploadMessage = "已提交" + istask.commitedCount + "/" + istask.subNum + " " + istask.uploadMessage;
                    break;
                }
            }
        }

        // Only the first row in status 6 is examined, so each update removes at most one row.
        StopTask stopTask = null;
        if (list != null)
            for (StopTask istask : list) {
                if (istask.taskStatus == 6) {
                    stopTask = istask;
                    break;
                }
            }
        if (stopTask != null) {
            if (stopTask.pId > 0) {
                // A package is only removed once every sub-task is committed; with 2/3 it stays in
                // the list with status 6.
                if (stopTask.commitedCount == stopTask.subNum) {
                    list.remove(stopTask);
                    clearTaskWithDelete(stopTask);
                    for (StopTask istask : stopTask.subList) {
                        clearTaskWithDelete(istask);
                    }
                    //删除包内所有id
                }
            } else {
                //直接删除
                list.remove(stopTask);
                clearTaskWithDelete(stopTask);
            }
        }
        // This call already runs on the UI thread, so the runnable runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("tasklog", "StationSubmitCtrl --> run--> ");
                if (is_show) {
                    adapter.notifyDataSetChanged();
                    // A changed row count means a row was just removed, which triggers a full
                    // refresh from the server and the database.
                    if (count != list.size()) {
                        getUnSubmitList();
                    }
                }
                count = list.size();
                setCount();
            }
        });

    }

    /**
     * Quicksort that orders tasks in place by overTime, from largest to smallest, over the index
     * range low to high inclusive.
     */
    public void sort(ArrayList<StopTask> a, int low, int high) {
        int mid;
        if (low < high) {
            mid = partition(a, low, high); //将list数组进行一分为二
            sort(a, low, mid - 1); //对低字表进行递归排序
            sort(a, mid + 1, high); //对高子表进行递归排序
        }
    }

    /**
     * Moves the task at low into its final place and returns that index; tasks with a larger or
     * equal overTime end up before it. For example, overTimes [5, 9, 1] become [9, 5, 1], with 1
     * returned.
     */
    private int partition(ArrayList<StopTask> a, int low, int high) {
        StopTask pivot;
        pivot = a.get(low);
        while (low < high) {
            // Tasks at the high end that are not larger than the pivot stay on the right; the
            // first larger one is moved into the gap at low.
            while (low < high && a.get(high).overTime <= pivot.overTime) {
                --high;
            }
            a.set(low, a.get(high));
            while (low < high && a.get(low).overTime >= pivot.overTime) {
                ++low;
            }
            a.set(high, a.get(low));
        }
        // The pivot fills the last gap, where low and high have met.
        a.set(low, pivot);
        return low;
    }

}
