/*
 * Drives the pending-submission list of the task pocket screen. It fetches the user's pending
 * bus-line tasks from the server, merges them with lines already stored in the local database,
 * shows them in a pull-to-refresh list, and starts the upload service when any line has status 1.
 * Row clicks come through onClick, which toggles a line between statuses 1 and 2, opens the
 * matching task screen, toggles selection or asks for nearby task counts. Upload progress arrives
 * through updateCurrentUpBusline and is applied to the shared list on the UI thread through
 * handler. The isRequesting flag holds progress updates back while the list is rebuilt, and
 * isMotifyLineStatus drops them while a start/pause change is being written to the database.
 */
package com.sh.collectiondata.ui.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.net.Urls;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.CalMoney;
import com.sh.collection.busline.bean.Const;
import com.sh.collectiondata.adapter.LineSubmitAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.NearTaskCount;
import com.sh.collectiondata.bean.ParserResponse;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.respcontent.ContentNearData;
import com.sh.collectiondata.bean.response.ReponseToBeSubmitTask;
import com.sh.collectiondata.bean.response.ResponseNearTaskCount;
import com.sh.collectiondata.db.busline.BusLineDB;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.db.busline.StopKnowDB;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.task.BusFanDoTaskActivity;
import com.sh.collectiondata.ui.activity.task.BusFanLineErrorActivity;
import com.sh.collectiondata.ui.activity.task.BuslineDeleteActivity;
import com.sh.collectiondata.ui.activity.task.BuslineDoTaskActivityCopy;
import com.sh.collectiondata.ui.activity.task.BuslineErrorActivity;
import com.sh.collectiondata.ui.activity.task.NearTaskActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.BuslinePublicUtil;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the adapter's row views, because the adapter receives this
 * controller; each clickable view carries its Busline as the view tag.
 */
public class LineSubmitCtrl implements View.OnClickListener {
    private TaskPocketActivity activity;
    private PocketDataCallBack pocketDataCallBack;
    private LineSubmitAdapter adapter;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    private boolean isFirst = true;
    private EnterpriseDTO user;
    private ArrayList<Busline> list;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True while the tab is visible; it drives the minute timer and lets fetch callbacks update
     * the list.
     */
    private boolean is_show;
    private LinearLayout lay_loading;
    Dialog continueDialog;
    private Dialog nearTaskDialog;
    private boolean isRequesting;//接口是否在请求中
    private boolean isMotifyLineStatus;//是否修改线路状态

    public LineSubmitCtrl(TaskPocketActivity activity, SwipeToLoadLayout mSwipeToLoadLayout, ListView mListView, PocketDataCallBack pocketDataCallBack, LinearLayout lay_loading) {
        this.activity = activity;
        this.mSwipeToLoadLayout = mSwipeToLoadLayout;
        this.mListView = mListView;
        this.pocketDataCallBack = pocketDataCallBack;
        this.lay_loading = lay_loading;
        // Kept hidden here; initAdapter shows it only when the list is empty and a first fetch
        // starts.
        this.lay_loading.setVisibility(View.GONE);
        this.user = ConApplication.getUserInfo();
        // The same list instance is handed to the adapter, so fetches clear and refill it in place
        // rather than replacing it.
        this.list = new ArrayList <>();

    }

    /**
     * @Description: 弹出是否继续提交的对话框
     * @param: [line]
     * @return: void
     */
    private void showIsContinueSubmit(final Busline line) {
        // The first button sets status 1 and wakes the waiting thread. The second button resets
        // the line to status 0 in memory and in the database, reports it to the service helper,
        // and then wakes the waiting thread.
        continueDialog = CustomDialog.createCustomDialog(activity, "当前上传的" + line.buslineName + "任务首末站与下发不一致，是否继续提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    continueDialog.cancel();
                }
                // The status is set inside the monitor before notifyAll, so a thread waiting on
                // this Busline sees status 1 as soon as it wakes.
                synchronized (line) {
                    line.task_status = 1;
                    line.notifyAll();
                }
            }
        }, "继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    continueDialog.cancel();
                }
                // The reset and report happen only while the upload service is bound; without it,
                // only the wake-up below runs.
                if (activity != null && activity.upService != null) {
                    line.task_status = 0;
                    DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(line.myId, 0);
                    activity.upService.upLineZipServiceHelper.updateCurrentLine(line);
                }
                // The waiting thread is woken in both branches, so it is not left blocked
                // whichever button is pressed.
                synchronized (line) {
                    line.notifyAll();
                }
            }
        }, "取消", false, null);
        // Showing a dialog on a finishing activity is skipped, and the waiting thread then stays
        // blocked until some later notify.
        if (activity != null && !activity.isFinishing()) {
            continueDialog.show();
        }

    }

    /**
     * Reports whether rows exist, builds the adapter on the first call only, turns on
     * pull-to-refresh (load-more stays off), and fetches only when the list is empty.
     */
    public void initAdapter() {

        if (pocketDataCallBack != null) {
            // On the first call the adapter is still null, so the count from the last fetch
            // decides; it is 0 on a fresh controller.
            pocketDataCallBack.onRefreshFinnish(adapter == null ? count > 0 : adapter.getCount() > 0);
        }
        if (adapter == null) {
            Map <String, Integer[]> layouts = new HashMap <>();
            Integer itemLayout = R.layout.item_line_submit;
            int holder = R.id.item_line_submit;
            Integer[] itemInfos = {itemLayout, holder};
            // The adapter looks up the row layout and holder id by the item's class name, and
            // Busline is the only entry.
            layouts.put(Busline.class.getName(), itemInfos);
            adapter = new LineSubmitAdapter(this, list, activity.getLayoutInflater(), layouts);
        }
        mListView.setAdapter(adapter);
        mSwipeToLoadLayout.setRefreshEnabled(true);
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLineSubmitData();
            }
        });
        // A repeat call that already has rows reuses them and sends no request.
        if (list.size() == 0) {
            lay_loading.setVisibility(View.VISIBLE);
            getLineSubmitData();
        }

    }

    /**
     * Row count from the last fetch or from clickBuslineBtn, used for the tab label whenever the
     * adapter does not exist yet.
     */
    private int count;

    public void setCount() {
        // Tab 0 shows the number of pending rows.
        activity.setTabText(0, adapter == null ? count : adapter.getCount());
    }

    public boolean getIs_show() {
        return is_show;
    }

    /**
     * True starts the minute timer and false stops it; callers are expected to pair the calls.
     */
    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
        if (is_show) {
            startTimer();
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                // A cancelled Timer cannot be scheduled again, so it is dropped and the next true
                // call builds a new one.
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

    }

    private int checkBoxType;

    public int getCheckBoxType() {
        return checkBoxType;
    }

    /**
     * Requires initAdapter to have run first, because the adapter is used directly.
     */
    public void setCheckBoxType(int checkBoxType) {
        this.checkBoxType = checkBoxType;
        adapter.setCheckBoxType(checkBoxType);
    }

    private void startTimer() {
        // Schedules with a delay of 0 and a period of 60000 ms, so the first tick runs at once and
        // each later tick one minute apart.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (adapter != null) {
                    Log.i("linesubmit", "LineSubmitCtrl --> run--> ");
                    // TimerTask runs on the timer's own thread, while the clock bump and the
                    // adapter refresh are done on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the server clock copy forward one minute per tick so that
                            // checks such as the expiry test in onClick keep pace. For example,
                            // server time T from a fetch becomes T+120000 after two ticks, until
                            // the next fetch resets it.
                            Const.serviceTime = Const.serviceTime + 60 * 1000;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 60000L);
    }

    //获取待提交任务
    private void getLineSubmitData() {
        // The list is emptied and isRequesting is set before the request, so
        // updateCurrentUpBusline waits instead of touching a list that is being rebuilt.
        list.clear();
        isRequesting = true;
        adapter.notifyDataSetChanged();

        Map <String, String> map = CommonReqParams.getBaseParams();
        map.put("userName", user.getUserName());
        long start = System.currentTimeMillis();
        BuslineRequestManager.toBeSubmitTask(map, new RequestCallBack <ReponseToBeSubmitTask>() {
            @Override
            public void successCallBack(ReponseToBeSubmitTask reponse) {
                lay_loading.setVisibility(View.GONE);
                // If the tab was hidden meanwhile, the response is dropped and the list stays
                // empty until the next fetch.
                if (!is_show) {
                    isRequesting = false;
                    return;
                }
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                // Only state 0 takes the data path; any other value shows the server's message.
                int state = ParserResponse.praserToBeSubmitTask(reponse);
                if (state == 0) {
                    ContentNearData data = reponse.getData();
                    if (data == null) {
                        isRequesting = false;
                        CommonToast.showShortToast(reponse.message);
                    } else {
                        // The unaudited count is kept so the handler can raise tab 1 by one each
                        // time an upload reaches status 50.
                        unAuditCount = data.getUnAuditCount();
                        activity.setTabText(1, unAuditCount);
                        activity.setTabText(2, data.getAuditedCount());
                        // The server clock replaces any value the minute timer has advanced.
                        Const.serviceTime = data.getSystemTime();
                        // parseJson also writes to the database, which is why the merged result,
                        // not the raw response, fills the list.
                        ArrayList <Busline> buslines = parseJson(data);
                        if (buslines != null && buslines.size() > 0) {
                            list.addAll(buslines);
                            adapter.notifyDataSetChanged();
                            //检测是否有上传任务，有的话就启动上传
                            checkAndStartUpData();
                        }
                        // The count includes local-only lines that parseJson appended with
                        // overtime -1.
                        count = list.size();
                        setCount();
                        isRequesting = false;
                    }
                } else {
                    isRequesting = false;
                    CommonToast.showShortToast(reponse.message);
                }
                setCount();
                if (pocketDataCallBack != null) {
                    // Reports true if any row is present, whether in the list or in the adapter.
                    pocketDataCallBack.onRefreshFinnish(list.size() > 0 || (adapter == null ? count : adapter.getCount()) > 0);
                }
            }

            @Override
            public void failedCallBack(final ResponseError error) {
                isRequesting = false;
                lay_loading.setVisibility(View.GONE);
                if (!is_show) return;
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                if (pocketDataCallBack != null) {
                    pocketDataCallBack.onRefreshFinnish(adapter == null ? count > 0 : adapter.getCount() > 0);
                }
                CommonToast.showShortToast(error.msg);
            }
        });
    }

    /**
     * Starts at most one upload: the first line with status 1 triggers the bind and start, and the
     * loop returns right away.
     */
    private void checkAndStartUpData() {
        if (list != null) {
            for (Busline b : list) {
                if (b.task_status == 1) {
                    Intent intent = new Intent(activity, UpZipService.class);
                    intent.setAction("BUSLINE_UP_LOAD");
                    // Binding with flags 0 does not create the service, so startService on the
                    // next line is what creates it; the binding then connects through
                    // activity.conn.
                    activity.bindService(intent, activity.conn, 0);
                    activity.startService(intent);
                    return;
                }
            }
        }
    }

    private int unAuditCount;

    /**
     * Merges the server task list with lines stored for this user. Matched lines exchange fields,
     * server lines not yet stored are saved, and local lines missing from the server are marked
     * disabled. The returned list holds the server entries first and then the local-only lines.
     */
    private ArrayList <Busline> parseJson(ContentNearData data) {
        ArrayList <Busline> temps;
        ArrayList <Busline> local = DBManager.getInstance(ConApplication.context).queryBuslineByName(user.getUserName(), 1, 1000);
        ArrayList <String> disableList = new ArrayList <>();//过期的线路
        ArrayList <Busline> remoteDisableList = new ArrayList <>();//在服务端不存在的线路
        if (data != null) {
            temps = data.getList();
        } else {
            temps = null;
        }

        if (temps != null && temps.size() > 0) {
            if (local != null) {
                if (!user.isBusFans()) {
                    // Removing while indexing forward, i and j are both stepped back so the next
                    // element is not skipped. For local [A(type 7), B], A is removed at i=0, i
                    // becomes -1 and j 1, and the next pass reads B at index 0.
                    int j = local.size();
                    for (int i = 0; i < j; i++) {
                        Busline line = local.get(i);
                        if (line.task_type == 7) {
                            DBManager.getInstance(activity).deleteBusline(line);
                            local.remove(i);
                            i--;
                            j--;
                        }
                    }
                }
                for (Busline line : local) {
                    boolean state = false;
                    for (Busline temp : temps) {
                        // A match needs both buslineId and myId; the same buslineId with a
                        // different myId is treated as a separate task.
                        if (line.buslineId.equals(temp.buslineId) && line.myId.equals(temp.myId)) {
                            line.overtime = temp.overtime;
                            line.buslineType = temp.buslineType;
                            if (!TextUtils.isEmpty(temp.dispatchReason)) {
                                line.dispatchReason = temp.dispatchReason;
                            }
                            line.orgStopNum = temp.orgStopNum;
                            line.orgTotalMileage = temp.orgTotalMileage;
                            // The price is recomputed from the server copy at the current time.
                            line.predictPrice = CalMoney.getRealMoney(temp, System.currentTimeMillis());

                            // The server copy is what gets returned and shown, so it takes on the
                            // local status, type, row id and user name.
                            temp.task_status = line.task_status;
                            temp.task_type = line.task_type;
                            temp.id = line.id;
                            temp.username = line.username;

                            // For types 0 and 4 the stop total is read from the stored sections
                            // and the mileage is measured from the line's local task folder,
                            // replacing the server values on the displayed copy.
                            if (line.task_type == 0 || line.task_type == 4) {
                                DBManager.getInstance(ConApplication.context).getTotalFromSection(line);
                                temp.totalStopNum = line.totalStopNum;
                                LocationUtils locationUtils = LocationUtils.getInstance();
                                double distance = locationUtils.getColMileage(CollectionDataPublicUtil.getBuslineTaskPath(line) + File.separator);
                                temp.totalMileage = distance;
                            }
                            state = true;
                        }
                    }
                    if (!state) {
                        disableList.add(line.id);
                        // An overtime of -1 lies below any non-negative server time, so onClick
                        // refuses to open these lines.
                        line.overtime = -1;
                        remoteDisableList.add(line);
                    }
                }
                BusLineDB db = new BusLineDB(ConApplication.context);
                // Writes the updated overtime and fields of the matched local lines, then marks
                // the unmatched ones disabled.
                db.updateBuslineOverTimeAndIsWhole(local);
                db.updateBuslineListInable(disableList);
                List <Busline> lineList = new ArrayList <>();
                for (Busline temp : temps) {
                    // An empty value or "null" is normalised to the literal "null". A
                    // four-character time such as "0630" becomes "06:30"; any other length is kept
                    // as is.
                    if (TextUtils.isEmpty(temp.startStopTime) || temp.startStopTime.equals("null")) {
                        temp.startStopTime = "null";
                    } else {
                        if (temp.startStopTime.length() == 4) {
                            StringBuffer stringBuffer = new StringBuffer(temp.startStopTime);//构造一个StringBuffer对象
                            stringBuffer.insert(2, ":");//在指定的位置插入指定的字符串
                            temp.startStopTime = stringBuffer.toString();//将StringBuffer对象转换成字符串
                        }
                    }
                    if (TextUtils.isEmpty(temp.endStopTime) || temp.endStopTime.equals("null")) {
                        temp.endStopTime = "null";
                    } else {
                        if (temp.endStopTime.length() == 4) {
                            StringBuffer stringBuffer = new StringBuffer(temp.endStopTime);//构造一个StringBuffer对象
                            stringBuffer.insert(2, ":");//在指定的位置插入指定的字符串
                            temp.endStopTime = stringBuffer.toString();
                        }
                    }
                    // Only server lines with no local row that has the same buslineId and myId are
                    // prepared and stored below.
                    boolean isExit = false;
                    for (Busline line : local) {
                        if (temp.buslineId.equals(line.buslineId) && temp.myId.equals(line.myId)) {
                            isExit = true;
                        }
                    }
                    if (!isExit) {
                        temp.locus_filepath = BuslinePublicUtil.getTracePath(temp, user);
                        temp.img_path = BuslinePublicUtil.getImagePath(temp, user);
                        temp.predictPrice = CalMoney.getRealMoney(temp, System.currentTimeMillis());
                        lineList.add(temp);
                        // Each stop is stamped with the line's myId and buslineId before the stops
                        // are written to the stop store.
                        List <Stop> stops = temp.stations;
                        if (stops != null && stops.size() > 0) {
                            for (Stop stop : stops) {
                                stop.myId = temp.myId;
                                stop.buslineId = temp.buslineId;
                            }
                        }
                        // nextStopName comes from the stop at index 1, so it is set only when
                        // there are at least two stops.
                        if (stops != null && stops.size() > 1) {
                            Stop stop2 = stops.get(1);
                            if (stop2 != null) {
                                temp.nextStopName = stop2.stopName;
                            }

                        }
                        new StopKnowDB(activity).addStopKnowList(stops);

                    }
                }
                db.addBusLineList(user.getUserName(), lineList);
            }
            // Local lines the server no longer lists are appended after the server entries.
            temps.addAll(remoteDisableList);
        } else {
            // With no server tasks, every local line is marked disabled in the database and still
            // returned for display; their in-memory overtime is left unchanged here.
            if (local != null) {
                for (Busline line : local) {
                    disableList.add(line.id);
                    remoteDisableList.add(line);
                }
            }
            if (disableList.size() > 0) {
                new BusLineDB(ConApplication.context).updateBuslineListInable(disableList);
            }
            if (temps == null) temps = new ArrayList <>();
            temps.addAll(remoteDisableList);
        }
        return temps;
    }

    //上传过程中刷新数据
    public void updateCurrentUpBusline(Busline line) {
        // Updates are dropped while a start/pause change is pending, so they cannot overwrite the
        // status the user just chose.
        if (list == null || line == null || isMotifyLineStatus) return;
        try {
            // Sleeps the calling thread in 100 ms steps until the fetch finishes; an interrupt
            // ends the wait and the update still goes ahead.
            while (isRequesting) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final Busline upLine = line;
        // The list is read and changed on the UI thread, which also clears and draws it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Busline found = null;
                for (Busline l : list) {
                    // Rows are matched on myId alone.
                    if (l.myId.equals(upLine.myId)) {
                        // Status 50 removes the line's database row, its photo records and its
                        // task folder, and the row is then taken off the list.
                        if (upLine.task_status == 50) {
                            DBManager.getInstance(ConApplication.context).deleteBusline(upLine);
                            new PhotoDB(ConApplication.context).deleteByMyId(upLine.myId);
                            BuslinePublicUtil.deleteFolder(new File(CollectionDataPublicUtil.getBuslineTaskPath(upLine)));
                            found = l;
                        }
                        // Progress fields are copied onto the list's own row object, which may be
                        // a different instance from the one passed in.
                        l.percent = upLine.percent;
                        l.task_status = upLine.task_status;
                        l.downInfo = upLine.downInfo;
                        break;
                    }
                }
                // The row is removed after the loop, not inside it, so the for-each iteration does
                // not fail on a modified list.
                if (found != null) {
                    list.remove(found);
                }
                // The redraw and the tab updates are handled by the handler message.
                HandlerUtils.sengMsgToHandler(handler, UPDATA_CURRENT_UP_LOAD_LINE, upLine);
            }
        });
    }

    // 更新上传视图
    static final int UPDATA_CURRENT_UP_LOAD_LINE = 1;
    //启动或者暂停任务
    static final int UPDATA_CURRENT_LINE_STATUS = 2;
    //开始任务上传

    static final int START_SUBMIT = 3;
    //更新导航菜单朱页面数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_CURRENT_UP_LOAD_LINE:
                    // 更新item布局
                    LogUtil.i("Test2", "即将刷新");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.i("Test2", "刷新失败 ");
                    }
                    Busline line = (Busline) msg.obj;
                    // On status 50, tab 0 shows the remaining rows and tab 1 goes up by one; for
                    // example, 4 unaudited becomes 5.
                    if (line != null && line.task_status == 50) {
                        activity.setTabText(0, adapter == null ? count - 1 : adapter.getCount());
                        activity.setTabText(1, ++unAuditCount);
                    }
                    // Status 11 opens the continue-or-cancel dialog, whose buttons set the line to
                    // 1 or 0 and wake the waiting thread.
                    if (line != null && line.task_status == 11) {
                        showIsContinueSubmit(line);
                    }
                    break;
                case UPDATA_CURRENT_LINE_STATUS:
                    Busline lineStatus = (Busline) msg.obj;
                    // Even with no line, the flag is cleared so that progress updates are accepted
                    // again.
                    if (lineStatus == null) {
                        isMotifyLineStatus = false;
                        return;
                    }
                    // The database write has finished by now, so the service helper is told of the
                    // new status, updates are re-enabled and the upload service is started again.
                    if (activity != null && activity.upService != null) {
                        activity.upService.upLineZipServiceHelper.updateCurrentLine(lineStatus);
                    }
                    isMotifyLineStatus = false;

                    activity.startUpDataService();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case START_SUBMIT:
                    if (activity != null) {
                        // Runs after startUpLines has marked the selected lines; it starts the
                        // service, then calls activity.cancle(null).
                        activity.startUpDataService();
                        activity.cancle(null);
                    }
                    break;
            }
        }
    };

    /**
     * Batch-delete counters and the comma-joined id lists; toUnLockCommentPage resets the counters
     * when a batch completes, and startDeleteLines resets the id lists.
     */
    private int success = 0, failed = 0;
    private String lineids = "", myids = "";
    private ArrayList <Busline> deleteList = new ArrayList <>();

    @Override
    public void onClick(View v) {

        // The flag is raised before the background database write, so progress updates are ignored
        // until the handler clears it.
        if (v.getId() == R.id.iv_start_pause) {
            final Busline line = (Busline) v.getTag();
            if (line == null) return;
            ImageView startImage = ((ImageView) v);
            // Only statuses 2 and 1 toggle into each other; any other status leaves the button as
            // it is.
            if (line.task_status == 2) {
                isMotifyLineStatus = true;
                line.task_status = 1;
                startImage.setImageResource(R.drawable.stop);
                updateLineStatus2DB(line);

            } else if (line.task_status == 1) {
                isMotifyLineStatus = true;
                line.task_status = 2;
                startImage.setImageResource(R.drawable.start);
                updateLineStatus2DB(line);
            }
        } else if (v.getId() == R.id.rl_info) {
            final Busline line = (Busline) v.getTag();
            if (line == null) return;
            // An expired line, whose overtime is before the current server time, does not open.
            if (line.overtime < Const.serviceTime) {
                return;
            }
            if (line.task_status == 1) {
                CommonToast.showShortToast("提交中的任务不能查看");
                return;
            }
            // Screens open only when the checkbox type is 0.
            if (adapter.getCheckBoxType() != 0) {
                return;
            }
            Intent intent_;
            // Types 2 and 3 open the error screen and type 7 opens the bus-fan error screen. Any
            // other type opens the do-task copy screen, except for bus-fan users whose line has no
            // stored stops, who get the bus-fan task screen.
            if (line.task_type == 2 || line.task_type == 3) {
                intent_ = new Intent(activity, BuslineErrorActivity.class);
            } else if (line.task_type == 7) {
                intent_ = new Intent(activity, BusFanLineErrorActivity.class);
            } else {
                if (ConApplication.getUserInfo().isBusFans()) {
                    DBManager.getInstance(ConApplication.context).getTotalFromSection(line);
                    if (line.totalStopNum > 0) {
                        intent_ = new Intent(activity, BuslineDoTaskActivityCopy.class);
                    } else {
                        intent_ = new Intent(activity, BusFanDoTaskActivity.class);
                    }
                } else {
                    intent_ = new Intent(activity, BuslineDoTaskActivityCopy.class);
                }

            }
            intent_.putExtra("myId", line.myId);
            activity.startActivity(intent_);
        } else if (v.getId() == R.id.iv_select) {
            Busline line = (Busline) v.getTag();
            if (line == null) return;
            ImageView image = (ImageView) v;
            // Selection follows the view's selected state, and the view is then set to match the
            // line.
            if (image.isSelected()) {
                line.isSelect = false;
            } else {
                line.isSelect = true;
            }
            image.setSelected(line.isSelect);
        } else if (v.getId() == R.id.tv_near_task) {
            UmengUtil.onEvent(ConApplication.getContext(), "Busline_NearTask_Cell");
            final Busline line = (Busline) v.getTag();
            if (line == null) return;
            // Asks for task counts around this line's end point.
            queryNearTaskByXY(line);
        }

    }

    //获取被选中的公交线路
    public int getSelecteds() {
        int selectNum = 0;
        if (list != null && list.size() != 0) {
            for (Busline l : list) {
                if (l.isSelect) selectNum++;
            }
        }
        return selectNum;
    }

    //删除选中的任务
    public void startDeleteLines() {
        // Collects the selected lines and sends one unlock request per line; the result is tallied
        // in toUnLockCommentPage once every line has answered.
        if (list == null || activity == null) return;
        deleteList.clear();
        lineids = "";
        myids = "";
        for (Busline l : list) {
            if (l.isSelect) deleteList.add(l);
        }
        // Selection mode is ended before the empty check, so pressing delete with nothing selected
        // still leaves that mode.
        activity.cancle(null);
        if (deleteList.size() == 0) return;
        activity.showLoadDialog("正在删除...");
        for (int i = 0; i < deleteList.size(); i++) {
            final Busline line = deleteList.get(i);
            // Types 0, 2, 3, 4, 6, 7 and 8 are unlocked on the server; any other type is counted
            // as a failure immediately, with no request sent.
            if (line.task_type == 0 ||
                    line.task_type == 3 ||
                    line.task_type == 2 ||
                    line.task_type == 4 ||
                    line.task_type == 6 ||
                    line.task_type == 7 ||
                    line.task_type == 8) {
                deleteTaskResponse(line.buslineId.toString(), PublicUtil.getImei(ConApplication.context), line.myId, line);
            } else {
                toUnLockCommentPage(false, line);
            }
        }
    }

    /**
     * With nothing selected, it only resets the checkbox mode. Otherwise it marks each selected
     * line as status 1 in memory and in the database on a worker thread, clears its selection and
     * then posts START_SUBMIT.
     */
    public void startUpLines() {
        boolean isHasSelected = false;
        for (Busline line : list) {
            if (line.isSelect) {
                isHasSelected = true;
            }
        }

        if (!isHasSelected) {
            setCheckBoxType(0);
            return;
        }

        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Busline line : list) {
                    if (line.isSelect) {
                        line.task_status = 1;
                        DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(line.myId, line.task_status);
                        line.isSelect = false;
                    }
                }
                HandlerUtils.sengMsgToHandler(handler, START_SUBMIT);
            }
        });

    }

    /**
     * The database write runs on the pool, and the handler then applies the change to the service
     * and the list on the UI thread.
     */
    private void updateLineStatus2DB(final Busline line) {
        ExecutorsWork.pool.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(line.myId, line.task_status);
                HandlerUtils.sengMsgToHandler(handler, UPDATA_CURRENT_LINE_STATUS, line);
            }
        });
    }

    public void onResume() {
        // While a fetch is running, no second one is started.
        if (isRequesting) return;
        lay_loading.setVisibility(View.GONE);
        getLineSubmitData();
    }

    private void queryNearTaskByXY(final Busline line) {
        activity.showLoadDialog("请稍等...");
        Map <String, String> map = CommonReqParams.getBaseParams();
        // The query uses the line's end point; the dialog's button later passes the same
        // coordinates to the nearby task screen.
        map.put("pointX", "" + line.endX);
        map.put("pointY", "" + line.endY);
        MainRequestManager.queryTaskCountByXY(map, new RequestCallBack <ResponseNearTaskCount>() {
            @Override
            public void successCallBack(ResponseNearTaskCount data) {
                activity.closeLoadDialog();
                // Only status "1" shows the count dialog; anything else shows the server's
                // message.
                if (data.status.equals("1")) {
                    showNearTaskCountDialog(data.data, line);
                } else {
                    CommonToast.showShortToast(data.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                activity.closeLoadDialog();
                CommonToast.showShortToast(error.msg);
            }
        });
    }

    private void showNearTaskCountDialog(NearTaskCount data, final Busline line) {
        // No dialog is built for a finishing activity.
        if (activity != null && !activity.isFinishing()) {
            nearTaskDialog = CustomDialog.createCustomDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isFinishing()) {
                        nearTaskDialog.cancel();
                    }
                    Intent intent = new Intent(activity, NearTaskActivity.class);
                    intent.putExtra("x", line.endX);
                    intent.putExtra("y", line.endY);
                    activity.startActivity(intent);
                }
            }, null, data);
        }

    }

    public void clickBuslineBtn() {
        // Recomputes the row count from the list, which is 0 when it is empty, then refreshes the
        // tab and the callback.
        count = list != null && list.size() > 0 ? list.size() : 0;
        setCount();
        if (pocketDataCallBack != null) {
            pocketDataCallBack.onRefreshFinnish(adapter == null ? count > 0 : adapter.getCount() > 0);
        }
    }

    // 删除选中的任务请求
    private void deleteTaskResponse(String lineId, String sim, final String myId, final Busline line) {
        Map <String, String> map = CommonReqParams.getBaseParams();
        map.put("userName", ConApplication.getUserInfo().getUserName());
        map.put("lineId", lineId);
        map.put("deviceInfo", sim);
        map.put("myId", myId);
        BuslineRequestManager.busUnLockTask(map, new RequestCallBack <BaseResponse>() {
            @Override
            public void successCallBack(BaseResponse baseResponse) {
                // Any of these four codes counts as a success: the local row is deleted, along
                // with the folder holding the line's image when that file exists. Any other code,
                // or a failed request, counts as a failure.
                if (baseResponse.code.equals("BUS_LINE_ALERT0010") || baseResponse.code.equals("BUS_LINE_ERROR0023") || baseResponse.code.equals("BUS_LINE_ERROR0014") || baseResponse.code.equals("BUS_LINE_ERROR0022")) {
                    DBManager.getInstance(ConApplication.context).deleteBusline(line);
                    File file = null;
                    if (line != null && line.img_path != null) {
                        file = new File(line.img_path);
                    }
                    //图片不存在，数据库也要清空
                    if (file != null && file.exists()) {
                        BuslinePublicUtil.deleteFolder(file.getParentFile());
                    }
                    toUnLockCommentPage(true, line);
                } else {
                    toUnLockCommentPage(false, line);
                }


            }

            @Override
            public void failedCallBack(ResponseError error) {
                toUnLockCommentPage(false, line);
            }
        });
    }

    /**
     * Synchronized so that results arriving from several requests update the counters and id lists
     * consistently. The batch completes when successes plus failures equal the number of selected
     * lines.
     */
    private synchronized void toUnLockCommentPage(boolean isSuccess, final Busline line) {
        if (isSuccess) {
            if (success == 0) {
                lineids = lineids + line.buslineId;
                myids = myids + line.myId;
            } else {
                lineids = lineids + "," + line.buslineId;
                myids = myids + "," + line.myId;
            }
            success++;
        } else {
            failed++;
        }
        // For example, with three lines selected, two successes and one failure, the toast reports
        // 2 and 1.
        if (success + failed == deleteList.size()) {
            activity.closeLoadDialog();
            if (success > 0) {
                CommonToast.showShortToast("成功" + success + "条，失败" + failed + "条");
            } else {
                CommonToast.showShortToast("任务删除失败");
            }
            success = 0;
            failed = 0;
            // Bus-fan users get a refetch; other users are sent to the unlock comment page with
            // the ids of the successful deletions.
            if (ConApplication.getUserInfo().isBusFans()) {
                onResume();
            } else {
                final String h5url = Urls.line.UNLOCK_COMMENT_H5 + "lineId=" + lineids + "&myId=" + myids;
                // The new Handler uses the current thread's looper, and the page opens after a 300
                // ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, BuslineDeleteActivity.class);
                        intent.putExtra("h5url", h5url);
                        activity.startActivity(intent);
                    }
                }, 300);
            }
        }
    }

}
