/*
 * Shows a user's collection tasks in two families, bus lines and stations, and each family has
 * three lists: to submit, awaiting review and reviewed. Six controllers share one
 * SwipeToLoadLayout, ListView and loading overlay, and changeContainer decides which of them owns
 * the list by setting exactly one setIs_show flag to true before calling its initAdapter. Batch
 * mode starts in deleteItem or uploadItem, which record the pending action in opreat; opreatMany
 * then runs that action and cancle leaves the mode. Upload progress comes back from the bound
 * UpZipService through listeners registered in the ServiceConnection. Controllers report their
 * results through pocketDataCallBack and setTabText, which switch between the list and the empty
 * state.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.interfaces.PocketDataCallBack;
import com.sh.collectiondata.service.UpLineZipServiceHelper;
import com.sh.collectiondata.service.UpZipService;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.collectiondata.ui.activity.mine.AppealActivity;
import com.sh.collectiondata.ui.controller.LineAuditedCtrl;
import com.sh.collectiondata.ui.controller.LineUnAuditedCtrl;
import com.sh.collectiondata.ui.controller.LineUnSubmitCtrl;
import com.sh.collectiondata.ui.controller.StationAuditedCtrl;
import com.sh.collectiondata.ui.controller.StationUnAuditedCtrl;
import com.sh.collectiondata.ui.controller.StationUnSubmitCtrl;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.StationBuslineBtn;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskPocketActivity extends NewBaseActivity {
    private StationBuslineBtn btn_station_line;
    private ImageView iv_delete;
    private ImageView iv_upload;
    private TextView tv_cancle;
    private TextView tv_my_appeal;
    private TextView tv_appeal_icon;
    private TextView tv_submit;
    private TextView tv_need_commit;
    private TextView tv_commit;
    private View line_submit;
    private View line_need_commit;
    private View line_commit;
    private TextView tv_do_task;
    private TextView tv_no_task;
    /**
     * The single list container handed to all six controllers; which controller fills it depends
     * on the setIs_show flags set in changeContainer and initLineData.
     */
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private ListView mListView;
    private LineUnSubmitCtrl lineUnSubmitCtrl;
    private LineUnAuditedCtrl lineUnAuditedCtrl;
    private LineAuditedCtrl lineAuditedCtrl;

    private StationUnSubmitCtrl stationUnSubmitCtrl;
    private StationUnAuditedCtrl stationUnAuditedCtrl;
    private StationAuditedCtrl stationAuditedCtrl;

    private TextView tv_opreat_many;
    private LinearLayout ll_opreat_many;
    private ProgressBar progress;
    private LinearLayout lay_loading;
    /**
     * The message code that the handler below reacts to by hiding the appeal hint; it only has to
     * differ from any other what value sent to that handler.
     */
    private final int CLOSE_APPEAL_ICON = 111222;
    private LinearLayout ll_search;
    private RadioGroup rg_label;
    private TextView tv_time_start;
    private TextView tv_time_end;
    private ImageView iv_search;
    private int labelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pocket);
        initView();

        LocationUtils.getInstance().setRecord(false, "");

        // The activity adds itself to the application-wide list here, and onDestroy removes it
        // again.
        ConApplication.activityList.add(this);

        // The null check keeps this registration to one per instance, and onDestroy unregisters
        // the receiver and clears the field so the pair stays balanced.
        if (startUpLoadBroadcast == null) {
            startUpLoadBroadcast = new StartUpLoadBroadcast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("StartUpLoadTask");
            registerReceiver(startUpLoadBroadcast, intentFilter);
        }
    }

    /**
     * Binds the views, builds the six controllers, wires the listeners, sets the default
     * reviewed-station date window and finally shows the line to-submit list. The controllers must
     * exist before initLineData and before any listener that calls them can fire.
     */
    private void initView() {
        btn_station_line = (StationBuslineBtn) findViewById(R.id.sbl_station_line);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_my_appeal = (TextView) findViewById(R.id.tv_my_appeal);
        tv_appeal_icon = (TextView) findViewById(R.id.tv_appeal_icon);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_need_commit = (TextView) findViewById(R.id.tv_need_commit);
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        tv_do_task = (TextView) findViewById(R.id.tv_do_task);
        tv_no_task = (TextView) findViewById(R.id.tv_no_task);
        line_submit = findViewById(R.id.line_submit);
        line_commit = findViewById(R.id.line_commit);
        line_need_commit = findViewById(R.id.line_need_commit);

        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout_task_pocket);
        mListView = (ListView) findViewById(R.id.swipe_target);

        tv_opreat_many = (TextView) findViewById(R.id.tv_opreat_many);
        ll_opreat_many = (LinearLayout) findViewById(R.id.ll_opreat_many);
        progress = (ProgressBar) findViewById(R.id.progressbar);
        lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_refresh));

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        rg_label = (RadioGroup) findViewById(R.id.rg_label);
        tv_time_start = (TextView) findViewById(R.id.tv_time_start);
        tv_time_end = (TextView) findViewById(R.id.tv_time_end);
        iv_search = (ImageView) findViewById(R.id.iv_search);

        // All six controllers receive the same list views, callback and loading overlay, so only
        // the flags set in changeContainer keep them from writing to the list at the same time.
        lineUnSubmitCtrl = new LineUnSubmitCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);
        lineUnAuditedCtrl = new LineUnAuditedCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);
        lineAuditedCtrl = new LineAuditedCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);

        stationUnSubmitCtrl = new StationUnSubmitCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);
        stationUnAuditedCtrl = new StationUnAuditedCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);
        stationAuditedCtrl = new StationAuditedCtrl(this, mSwipeToLoadLayout, mListView, pocketDataCallBack, lay_loading);

        btn_station_line.setBtnInterface(new StationBuslineBtn.StationBuslineBtnInterface() {
            @Override
            public void clickStationBtn() {
                // The tab must be set before changeContainer, because changeContainer picks its
                // branch from this field.
                tab = Tab.station;

                changeContainer(0);
                iv_delete.setVisibility(View.VISIBLE);
                iv_upload.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_my_appeal.setVisibility(View.GONE);
                tv_appeal_icon.setVisibility(View.GONE);
                // The animations are created lazily, and hide_animation stays null until
                // initAnimation runs, so this guard has to come before startAnimation.
                if (show_animation == null) {
                    initAnimation();
                }
                // The batch bar is faded out only when it is showing; the end listener of
                // hide_animation then sets it to GONE.
                if (ll_opreat_many.getVisibility() == View.VISIBLE) {
                    ll_opreat_many.startAnimation(hide_animation);
                }

                // Switching family gives setCount() to every station controller; in the line
                // branch the to-submit controller gets clickBuslineBtn() instead.
                stationUnSubmitCtrl.setCount();
                stationUnAuditedCtrl.setCount();
                stationAuditedCtrl.setCount();

                // The date and label filter belongs only to the reviewed station list, which
                // changeTab opens, so switching family always hides it.
                setFilterVisible(false);
            }

            @Override
            public void clickBuslineBtn() {
                tab = Tab.line;
                changeContainer(0);
                iv_delete.setVisibility(View.VISIBLE);
                iv_upload.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_my_appeal.setVisibility(View.GONE);
                tv_appeal_icon.setVisibility(View.GONE);
                if (show_animation == null) {
                    initAnimation();
                }
                if (ll_opreat_many.getVisibility() == View.VISIBLE) {
                    ll_opreat_many.startAnimation(hide_animation);
                }

                if (lineUnSubmitCtrl != null) {
                    lineUnSubmitCtrl.clickBuslineBtn();
                }
                lineUnAuditedCtrl.setCount();
                lineAuditedCtrl.setCount();

                setFilterVisible(false);
            }
        });

        rg_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the first checked child and passes its position minus one, so the first
                // button gives -1 and the third gives 1. The reviewed station list then reloads
                // behind the loading overlay.
                for (int i = 0; i < rg_label.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rg_label.getChildAt(i);
                    if (rb.isChecked()) {
                        stationAuditedCtrl.setLabelIndex(i - 1);
                        lay_loading.setVisibility(View.VISIBLE);
                        stationAuditedCtrl.getLineNeedCommitData(true);
                        break;
                    }
                }
            }
        });

        // The day-only format drives the displayed text and the request strings; the full format
        // is used only for log output.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = new Date();
            // The start of the range is local midnight today minus 30 days. For example, at 15:20
            // on day D, formatting and parsing drop the time to midnight of D, and subtracting
            // 2,592,000,000 ms gives midnight of D-30. The 30L operands keep the product in long
            // arithmetic.
            startDate.setTime(format.parse(format.format(startDate)).getTime() - 30L * 24L * 60L * 60L * 1000L);
            tv_time_start.setText(format.format(startDate));
            // The tag keeps the exact millisecond value, which the pickers and the search check
            // read back. The text keeps only the day.
            tv_time_start.setTag(startDate.getTime());
            Log.e("==", format1.format(startDate));

            Date endDate = new Date();
            // The end of the range is tomorrow's midnight minus 1 ms, which is 23:59:59.999 today,
            // so the whole current day falls inside it.
            endDate.setTime(format.parse(format.format(endDate)).getTime() + 24 * 60L * 60L * 1000L - 1);
            tv_time_end.setText(format.format(endDate));
            tv_time_end.setTag(endDate.getTime());
            Log.e("==", format1.format(endDate));

            // The controller receives the day strings, not the millisecond tags, so its request
            // works at whole-day precision.
            stationAuditedCtrl.setRequestTime(tv_time_start.getText().toString(), tv_time_end.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the day already chosen, or on the current time when no tag
                // is set yet.
                Calendar cal = Calendar.getInstance();
                if (tv_time_start.getTag() != null) {
                    cal.setTime(new Date((long) tv_time_start.getTag()));
                }

                new TimePickerBuilder(TaskPocketActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        try {
                            // The picked date is cut back to midnight so the start tag always
                            // marks the start of a day.
                            date.setTime(format.parse(format.format(date)).getTime());
                            tv_time_start.setText(format.format(date));
                            tv_time_start.setTag(date.getTime());
                            // Picking a date only changes the text and the tag; the list reloads
                            // only when the search icon is tapped.
                            Log.e("==", format1.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }).setDate(cal).build().show();
            }
        });

        tv_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                if (tv_time_end.getTag() != null) {
                    cal.setTime(new Date((long) tv_time_end.getTag()));
                }

                new TimePickerBuilder(TaskPocketActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        try {
                            // Moves the picked day to its last millisecond. 24*60*60*1000-1 is
                            // 86,399,999, which fits in an int, so this sum needs no long
                            // operands.
                            date.setTime(format.parse(format.format(date)).getTime() + 24 * 60 * 60 * 1000 - 1);
                            tv_time_end.setText(format.format(date));
                            tv_time_end.setTag(date.getTime());
                            Log.e("==", format1.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }).setDate(cal).build().show();
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a range whose start is not before its end. Start is always midnight and
                // end is always 23:59:59.999, so choosing the same day passes, while a start day
                // after the end day shows the toast.
                if ((long) tv_time_start.getTag() >= (long) tv_time_end.getTag()) {
                    CommonToast.showShortToast("请选择正确的时间");
                    return;
                }
                // The new day strings go to the controller before the reload, so the request uses
                // the current range.
                stationAuditedCtrl.setRequestTime(tv_time_start.getText().toString(), tv_time_end.getText().toString());
                lay_loading.setVisibility(View.VISIBLE);
                stationAuditedCtrl.getLineNeedCommitData(true);
            }
        });

        // Starts on the line to-submit list, which matches the default tab value of line.
        initLineData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //onResume进行服务的开启
        startUpDataService();

        if (lineUnSubmitCtrl != null)
            lineUnSubmitCtrl.onResume();
    }

    /**
     * Because the flags passed to bindService are 0 (no BIND_AUTO_CREATE), binding alone does not
     * create the service. The startService call that follows creates it, after which conn receives
     * the binder. Each call binds conn again.
     */
    public void startUpDataService() {
        Intent intent = new Intent(TaskPocketActivity.this, UpZipService.class);
        intent.setAction("BUSLINE_UP_LOAD");
        bindService(intent, conn, 0);
        startService(intent);
    }

    StartUpLoadBroadcast startUpLoadBroadcast;

    /**
     * Lets other components restart the upload service by sending the StartUpLoadTask broadcast. A
     * missing or different action is ignored.
     */
    private class StartUpLoadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("StartUpLoadTask")) {
                startUpDataService();
            }
        }
    }

    /**
     * Chooses the family that the shared headers, batch actions and tab counts apply to.
     */
    private enum Tab {line, station}

    private Tab tab = Tab.line;

    /**
     * Created without a Looper argument, this handler uses the looper of the thread that builds
     * the activity, so it touches views on that thread. Any message other than CLOSE_APPEAL_ICON
     * is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLOSE_APPEAL_ICON) {
                // The hint is hidden only if it is still visible.
                if (tv_appeal_icon.getVisibility() == View.VISIBLE)
                    tv_appeal_icon.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Sets the starting state: only the line to-submit controller is flagged as shown, and only it
     * loads its adapter.
     */
    private void initLineData() {
        lineUnSubmitCtrl.setIs_show(true);
        lineUnAuditedCtrl.setIs_show(false);
        lineAuditedCtrl.setIs_show(false);

        stationUnSubmitCtrl.setIs_show(false);
        stationUnAuditedCtrl.setIs_show(false);
        stationAuditedCtrl.setIs_show(false);

        lineUnSubmitCtrl.initAdapter();
    }

    /**
     * Takes a View so it matches the android:onClick method signature.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Leaves batch mode. The cancel view is hidden and the delete and upload icons come back. The
     * line list returns to checkbox type 0, and the station list drops its selection and delete
     * flags. opreat keeps its last value.
     */
    public void cancle(View view) {
        tv_cancle.setVisibility(View.GONE);
        iv_delete.setVisibility(View.VISIBLE);
        iv_upload.setVisibility(View.VISIBLE);
        ll_opreat_many.startAnimation(hide_animation);

        if (tab == Tab.line) {
            lineUnSubmitCtrl.setCheckBoxType(0);
        } else {
            stationUnSubmitCtrl.setSelect(false);
            stationUnSubmitCtrl.setIsDelete(false);
        }
    }

    /**
     * Opens MainTabActivity2 with a custom action, and the action extra depends on the current
     * family. This activity then finishes, so back does not return to it.
     */
    public void doTask(View view) {
        Intent intent2 = new Intent(this, MainTabActivity2.class);
        intent2.setAction("com.sh.paipai.openActivity");
        if (tab == Tab.station) {
            intent2.putExtra("action", "taskpocket_activity");
            startActivity(intent2);
        } else {
            intent2.putExtra("action", "task_activity");
            startActivity(intent2);
        }
        finish();
    }

    /**
     * Enters delete mode: the cancel view replaces both icons and the batch bar fades in. Line
     * tasks use checkbox type 1. Station tasks clear old selections, then enable selection with
     * the delete flag set. opreat records delete so opreatMany runs the right action.
     */
    public void deleteItem(View view) {
        tv_cancle.setVisibility(View.VISIBLE);
        iv_delete.setVisibility(View.GONE);
        iv_upload.setVisibility(View.GONE);

        if (tab == Tab.line) {
            tv_opreat_many.setText("删除选中任务");

            if (show_animation == null) {
                initAnimation();
            }
            lineUnSubmitCtrl.setCheckBoxType(1);
            ll_opreat_many.startAnimation(show_animation);
        } else {
            stationUnSubmitCtrl.setIsDelete(true);
            tv_opreat_many.setText("删除选中任务");
            if (show_animation == null) {
                initAnimation();
            }
            stationUnSubmitCtrl.clearSelecteds();
            stationUnSubmitCtrl.setSelect(true);
            ll_opreat_many.startAnimation(show_animation);
        }

        opreat = Opreat.delete;
    }

    /**
     * The upload version of deleteItem. Line tasks use checkbox type 2, station tasks use the
     * delete flag false, and opreat becomes upload.
     */
    public void uploadItem(View view) {
        tv_cancle.setVisibility(View.VISIBLE);
        iv_delete.setVisibility(View.GONE);
        iv_upload.setVisibility(View.GONE);
        if (tab == Tab.line) {
            if (show_animation == null) {
                initAnimation();
            }
            tv_opreat_many.setText("批量提交任务");
            lineUnSubmitCtrl.setCheckBoxType(2);
            ll_opreat_many.startAnimation(show_animation);
        } else {
            stationUnSubmitCtrl.setIsDelete(false);
            tv_opreat_many.setText("批量提交任务");
            if (show_animation == null) {
                initAnimation();
            }
            stationUnSubmitCtrl.clearSelecteds();
            stationUnSubmitCtrl.setSelect(true);
            ll_opreat_many.startAnimation(show_animation);
        }

        opreat = Opreat.upload;
    }

    /**
     * Toggles the batch bar: it fades in when it is GONE and fades out in every other state.
     */
    public void selectItem() {
        if (show_animation == null) {
            initAnimation();
        }
        ll_opreat_many.startAnimation(ll_opreat_many.getVisibility() == View.GONE ? show_animation : hide_animation);
    }

    /**
     * Unbinds only while a binder is held, and clearing the binder makes a second call do nothing.
     * upService keeps its reference.
     */
    public void unRegService() {
        if (binder != null) {
            unbindService(conn);
            binder = null;
        }

    }

    /**
     * The search row and the label group always appear and disappear together.
     */
    private void setFilterVisible(boolean b) {
        if (b) {
            ll_search.setVisibility(View.VISIBLE);
            rg_label.setVisibility(View.VISIBLE);
        } else {
            ll_search.setVisibility(View.GONE);
            rg_label.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the three lists from the id of the tapped header. Opening awaiting review
     * or reviewed clears opreat and removes all batch controls. Opening to submit leaves them as
     * they are.
     */
    public void changeTab(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                changeContainer(0);
                tv_my_appeal.setVisibility(View.GONE);
                tv_appeal_icon.setVisibility(View.GONE);
                setFilterVisible(false);
                break;

            case R.id.tv_need_commit:
                opreat = null;
                changeContainer(1);
                tv_my_appeal.setVisibility(View.GONE);
                tv_appeal_icon.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                iv_upload.setVisibility(View.GONE);
                tv_cancle.setVisibility(View.GONE);
                if (ll_opreat_many.getVisibility() == View.VISIBLE) {
                    ll_opreat_many.startAnimation(hide_animation);
                }
                setFilterVisible(false);
                break;

            case R.id.tv_commit:
                // The filter is shown only for stations; for lines it keeps whatever visibility it
                // had.
                if (tab == Tab.station) {
                    setFilterVisible(true);
                }
                opreat = null;
                changeContainer(2);
                tv_my_appeal.setVisibility(View.VISIBLE);

                // The appeal hint shows only when last_time is within one day and show is false.
                // On the very first visit last_time defaults to now, so the gap is 0 and the hint
                // appears. Show is then stored as true, and nothing in this class sets it back to
                // false.
                sp = getSharedPreferences("appeal_setting", Context.MODE_PRIVATE);
                if ((System.currentTimeMillis() - sp.getLong("last_time", System.currentTimeMillis()) <= 24 * 60 * 60 * 1000)
                        && !sp.getBoolean("show", false)) {
                    tv_appeal_icon.setVisibility(View.VISIBLE);
                    editor = sp.edit();
                    editor.putBoolean("show", true);
                    editor.putLong("last_time", System.currentTimeMillis());
                    editor.apply();
                    // After 3000 ms the runnable posts CLOSE_APPEAL_ICON, and handleMessage hides
                    // the hint if it is still visible.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = CLOSE_APPEAL_ICON;
                            handler.sendMessage(msg);
                        }
                    }, 3000);
                }
                iv_delete.setVisibility(View.GONE);
                iv_upload.setVisibility(View.GONE);
                tv_cancle.setVisibility(View.GONE);
                if (ll_opreat_many.getVisibility() == View.VISIBLE) {
                    ll_opreat_many.startAnimation(hide_animation);
                }
                break;
        }
    }

    public void toAppeal(View view) {
        startActivity(new Intent(this, AppealActivity.class));
    }

    /**
     * flag 0, 1 and 2 are the to-submit, awaiting-review and reviewed tabs. Any running
     * pull-to-refresh or load-more is stopped first, since the next list reuses the same layout.
     */
    private void changeContainer(int flag) {
        // Calls on the shared layout itself, so any refresh animation stops whichever controller
        // started it.
        mSwipeToLoadLayout.setRefreshing(false);
        mSwipeToLoadLayout.setLoadingMore(false);

        if (tab == Tab.line) {
            switch (flag) {
                case 0:
                    line_submit.setVisibility(View.VISIBLE);
                    line_need_commit.setVisibility(View.INVISIBLE);
                    line_commit.setVisibility(View.INVISIBLE);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_blue));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    // The header underline and colours are updated before this early return, so
                    // tapping the current tab again restyles it but does not reload it.
                    if (lineUnSubmitCtrl.getIs_show()) {
                        return;
                    }
                    // Exactly one of the six flags ends up true, so only the controller that is
                    // now shown treats the shared list as its own.
                    lineUnSubmitCtrl.setIs_show(true);
                    lineUnAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.setIs_show(false);
                    stationUnSubmitCtrl.setIs_show(false);
                    stationUnAuditedCtrl.setIs_show(false);
                    stationAuditedCtrl.setIs_show(false);
                    lineUnSubmitCtrl.initAdapter();
                    // Entering the line to-submit list always resets its checkboxes to type 0.
                    lineUnSubmitCtrl.setCheckBoxType(0);
                    break;

                case 1:
                    line_submit.setVisibility(View.INVISIBLE);
                    line_need_commit.setVisibility(View.VISIBLE);
                    line_commit.setVisibility(View.INVISIBLE);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_blue));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    if (lineUnAuditedCtrl.getIs_show()) {
                        return;
                    }
                    lineUnSubmitCtrl.setIs_show(false);
                    lineUnAuditedCtrl.setIs_show(true);
                    lineAuditedCtrl.setIs_show(false);
                    stationUnSubmitCtrl.setIs_show(false);
                    stationUnAuditedCtrl.setIs_show(false);
                    stationAuditedCtrl.setIs_show(false);
                    lineUnAuditedCtrl.initAdapter();

                    break;

                case 2:
                    line_submit.setVisibility(View.INVISIBLE);
                    line_need_commit.setVisibility(View.INVISIBLE);
                    line_commit.setVisibility(View.VISIBLE);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_blue));
                    if (lineAuditedCtrl.getIs_show()) {
                        return;
                    }
                    lineUnSubmitCtrl.setIs_show(false);
                    lineUnAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.setIs_show(true);
                    stationUnSubmitCtrl.setIs_show(false);
                    stationUnAuditedCtrl.setIs_show(false);
                    stationAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.initAdapter();

                    break;
            }
        } else {
            switch (flag) {
                case 0:
                    line_submit.setVisibility(View.VISIBLE);
                    line_need_commit.setVisibility(View.INVISIBLE);
                    line_commit.setVisibility(View.INVISIBLE);
                    mSwipeToLoadLayout.setRefreshing(false);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_blue));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    if (stationUnSubmitCtrl.getIs_show()) {
                        return;
                    }
                    lineUnSubmitCtrl.setIs_show(false);
                    lineUnAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.setIs_show(false);
                    stationUnSubmitCtrl.setIs_show(true);
                    stationUnAuditedCtrl.setIs_show(false);
                    stationAuditedCtrl.setIs_show(false);
                    // When isBusFans() is true, the station list is replaced by a message and
                    // initAdapter is not called. The controller is still flagged as shown, so
                    // tapping the tab again returns early above. The swipe layout becomes visible
                    // again only when pocketDataCallBack reports data.
                    if (ConApplication.getUserInfo().isBusFans()) {
                        mSwipeToLoadLayout.setVisibility(View.GONE);
                        tv_no_task.setVisibility(View.VISIBLE);
                        tv_no_task.setText(getResources().getString(R.string.bus_fan_not_support_station));
                        return;
                    }
                    stationUnSubmitCtrl.initAdapter();
                    stationUnSubmitCtrl.setSelect(false);
                    stationUnSubmitCtrl.setIsDelete(false);
                    break;

                case 1:
                    mSwipeToLoadLayout.setRefreshing(false);
                    line_submit.setVisibility(View.INVISIBLE);
                    line_need_commit.setVisibility(View.VISIBLE);
                    line_commit.setVisibility(View.INVISIBLE);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_blue));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    if (stationUnAuditedCtrl.getIs_show()) {
                        return;
                    }
                    lineUnSubmitCtrl.setIs_show(false);
                    lineUnAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.setIs_show(false);
                    stationUnSubmitCtrl.setIs_show(false);
                    stationUnAuditedCtrl.setIs_show(true);
                    stationAuditedCtrl.setIs_show(false);
                    if (ConApplication.getUserInfo().isBusFans()) {
                        mSwipeToLoadLayout.setVisibility(View.GONE);
                        tv_no_task.setVisibility(View.VISIBLE);
                        tv_no_task.setText(getResources().getString(R.string.bus_fan_not_support_station));
                        return;
                    }
                    stationUnAuditedCtrl.initAdapter();

                    break;

                case 2:
                    mSwipeToLoadLayout.setRefreshing(false);
                    line_submit.setVisibility(View.INVISIBLE);
                    line_need_commit.setVisibility(View.INVISIBLE);
                    line_commit.setVisibility(View.VISIBLE);
                    tv_submit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_need_commit.setTextColor(getResources().getColor(R.color.text_gray));
                    tv_commit.setTextColor(getResources().getColor(R.color.text_blue));
                    if (stationAuditedCtrl.getIs_show()) {
                        return;
                    }
                    lineUnSubmitCtrl.setIs_show(false);
                    lineUnAuditedCtrl.setIs_show(false);
                    lineAuditedCtrl.setIs_show(false);
                    stationUnSubmitCtrl.setIs_show(false);
                    stationUnAuditedCtrl.setIs_show(false);
                    stationAuditedCtrl.setIs_show(true);
                    if (ConApplication.getUserInfo().isBusFans()) {
                        mSwipeToLoadLayout.setVisibility(View.GONE);
                        tv_no_task.setVisibility(View.VISIBLE);
                        tv_no_task.setText(getResources().getString(R.string.bus_fan_not_support_station));
                        return;
                    }
                    stationAuditedCtrl.initAdapter();

                    break;
            }
        }
    }

    // 批量处理
    private enum Opreat {delete, upload}

    private Opreat opreat;
    /**
     * Kept as a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog tipDialog;
    /**
     * Holds the appeal_setting preferences used for the one-time appeal hint in changeTab.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Runs the pending batch action for the current family. Any opreat other than delete,
     * including null, takes the upload path. An empty selection only shows a toast. When the
     * per-user don't-remind preference is set, the action runs at once; otherwise a confirmation
     * dialog runs it from its confirm button.
     */
    public void opreatMany(View view) {
        if (tab == Tab.line) {
            if (opreat == Opreat.delete) {
                // The line controller reports its selection as a count. The station controller
                // returns a collection, and its size is checked instead.
                if (lineUnSubmitCtrl.getSelecteds() == 0) {
                    CommonToast.showShortToast("请选择要删除的任务");
                    return;
                }

                //提示信息
                if (!PrefUtils.getLineDeleteNotifation(this, ConApplication.getUserInfo())) {
                    tipDialog = CustomDialog.createNotifation(this, "是否删除选中的任务?", "删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lineUnSubmitCtrl.startDeleteLines();
                                    // The bar is set to GONE at once, and the fade-out that
                                    // follows ends by setting GONE again.
                                    ll_opreat_many.setVisibility(View.GONE);
                                    tv_cancle.setVisibility(View.GONE);
                                    iv_delete.setVisibility(View.VISIBLE);
                                    iv_upload.setVisibility(View.VISIBLE);
                                    ll_opreat_many.startAnimation(hide_animation);
                                    tipDialog.dismiss();
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                }
                            }, "不再提醒", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The third listener receives the dialog's CheckBox itself.
                                    // Its checked state is saved per user, so unchecking it turns
                                    // the reminder back on.
                                    CheckBox checkBox = (CheckBox) v;
                                    PrefUtils.setLineDeleteNotifation(TaskPocketActivity.this, checkBox.isChecked(), ConApplication.getUserInfo());
                                }
                            }
                    );
                    tipDialog.show();
                } else {
                    lineUnSubmitCtrl.startDeleteLines();
                    ll_opreat_many.setVisibility(View.GONE);
                    tv_cancle.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_upload.setVisibility(View.VISIBLE);
                    ll_opreat_many.startAnimation(hide_animation);
                }
            } else {
                if (lineUnSubmitCtrl.getSelecteds() == 0) {
                    CommonToast.showShortToast("请选择要上传的任务");
                    return;
                }

                //提示信息
                if (!PrefUtils.getLineSubmitNotifation(this, ConApplication.getUserInfo())) {
                    tipDialog = CustomDialog.createNotifation(this, "上传中的任务不可编辑，是否上传?", "上传", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lineUnSubmitCtrl.startUpLines();
                                    ll_opreat_many.setVisibility(View.GONE);
                                    tv_cancle.setVisibility(View.GONE);
                                    iv_delete.setVisibility(View.VISIBLE);
                                    iv_upload.setVisibility(View.VISIBLE);
                                    ll_opreat_many.startAnimation(hide_animation);
                                    tipDialog.dismiss();
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                }
                            }, "不再提醒", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CheckBox checkBox = (CheckBox) v;
                                    PrefUtils.setLineSubtmitNotifation(TaskPocketActivity.this, checkBox.isChecked(), ConApplication.getUserInfo());
                                }
                            }
                    );
                    tipDialog.show();
                } else {
                    lineUnSubmitCtrl.startUpLines();
                    ll_opreat_many.setVisibility(View.GONE);
                    tv_cancle.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_upload.setVisibility(View.VISIBLE);
                    ll_opreat_many.startAnimation(hide_animation);
                }
            }
        } else {
            if (opreat == Opreat.delete) {
                if (stationUnSubmitCtrl.getSelecteds().size() == 0) {
                    CommonToast.showShortToast("请选择要删除的任务");
                    return;
                } else {
                    //提示信息
                    if (!StationPrefUtils.getStationDeleteNotifation(this, ConApplication.getUserInfo())) {
                        tipDialog = CustomDialog.createNotifation(this, "是否删除选中的任务?", "删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stationUnSubmitCtrl.deleteTasks();
                                // Station batch mode ends by running the cancel view's click
                                // handler, the same as tapping it. callOnClick exists from API 15,
                                // and performClick is used on older versions.
                                if (android.os.Build.VERSION.SDK_INT >= 15) {
                                    tv_cancle.callOnClick();
                                } else {
                                    tv_cancle.performClick();
                                }
                                tipDialog.dismiss();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, "不再提醒", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = (CheckBox) v;
                                StationPrefUtils.setStationDeleteNotifation(TaskPocketActivity.this, checkBox.isChecked(), ConApplication.getUserInfo());
                            }
                        }
                        );
                        tipDialog.show();
                    } else {
                        stationUnSubmitCtrl.deleteTasks();

                        if (android.os.Build.VERSION.SDK_INT >= 15) {
                            tv_cancle.callOnClick();
                        } else {
                            tv_cancle.performClick();
                        }
                    }
                }
            } else {
                if (stationUnSubmitCtrl.getSelecteds().size() == 0) {
                    CommonToast.showShortToast("请选择要上传的任务");
                    return;
                } else {
                    //提示信息
                    if (!StationPrefUtils.getStationSubmitNotifation(this, ConApplication.getUserInfo())) {
                        tipDialog = CustomDialog.createNotifation(this, "上传中的任务不可编辑，是否上传?", "上传", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stationUnSubmitCtrl.uploadTasks();
                                if (android.os.Build.VERSION.SDK_INT >= 15) {
                                    tv_cancle.callOnClick();
                                } else {
                                    tv_cancle.performClick();
                                }
                                tipDialog.dismiss();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, "不再提醒", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = (CheckBox) v;
                                StationPrefUtils.setStationSubtmitNotifation(TaskPocketActivity.this, checkBox.isChecked(), ConApplication.getUserInfo());
                            }
                        }
                        );
                        tipDialog.show();
                    } else {
                        stationUnSubmitCtrl.uploadTasks();
                        if (android.os.Build.VERSION.SDK_INT >= 15) {
                            tv_cancle.callOnClick();
                        } else {
                            tv_cancle.performClick();
                        }
                    }
                }
            }
        }

    }

    /**
     * The bar's fade animations, 300 ms each. Show keeps its end state. Its start listener clears
     * any running animation and makes the bar visible, so the fade starts from alpha 0.
     */
    private AlphaAnimation show_animation;
    private AlphaAnimation hide_animation;

    private void initAnimation() {
        show_animation = new AlphaAnimation(0, 1);
        show_animation.setDuration(300);
        show_animation.setFillAfter(true);
        show_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_opreat_many.clearAnimation();
                ll_opreat_many.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // The hide animation does not keep its end state; its end listener hides the bar with GONE
        // instead.
        hide_animation = new AlphaAnimation(1, 0);
        hide_animation.setDuration(300);
        hide_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_opreat_many.clearAnimation();
                ll_opreat_many.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A single spinner dialog that the user cannot cancel, created on first use. Its message is
     * set only then, so a later call with different text keeps the first message.
     */
    private ProgressDialog load_dialog;

    public void showLoadDialog(String message) {
        if (load_dialog == null) {
            load_dialog = new ProgressDialog(this);
            load_dialog.setMessage(message);
            load_dialog.setCancelable(false);
            load_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // The dialog is not shown while the activity is finishing, because a finishing window
        // cannot host a new dialog.
        if(!isFinishing())
            load_dialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, and does nothing while the activity is
     * finishing.
     */
    public void closeLoadDialog() {
        if(!isFinishing()&& load_dialog!=null&& load_dialog.isShowing())
            load_dialog.dismiss();
    }

    /**
     * Set when the service connects; unRegService clears it, and onServiceDisconnected leaves both
     * fields untouched.
     */
    private UpZipService.UpBinder binder;
    public UpZipService upService;
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 绑定成功
            binder = (UpZipService.UpBinder) service;
            upService = binder.getService();

            // 注册回调函数能够实时进行UI的更新
            upService.setOnProgressListener(new UpZipService.OnProgressListener() {

                @Override
                public void onProgressChanged(StopTask task) {
                    LogUtil.i("上传:", "UI已接收到 onProgressChanged-->");
                    if (stationUnSubmitCtrl != null) {
                        stationUnSubmitCtrl.uploadFinish(task);
                    }
                }
            });

            //注册公交线路的回调函数
            upService.upLineZipServiceHelper.setOnLineProgressListener(new UpLineZipServiceHelper.OnLineProgressListener() {
                @Override
                public void onLineProgressChanged(BusLineTaskVO task) {
                    LogUtil.i("Test2", "UI收到了目前的状态,将更新UI " + task.task_status);
                    if (lineUnSubmitCtrl != null) {
                        lineUnSubmitCtrl.updateCurrentUpBusline(task);
                    }
                }
            });
        }
    };

    /**
     * Clears every controller's shown flag, unregisters the receiver, leaves the application list
     * and unbinds conn, which is always non-null because its field is initialised where it is
     * declared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        lineUnSubmitCtrl.setIs_show(false);
        lineUnAuditedCtrl.setIs_show(false);
        lineAuditedCtrl.setIs_show(false);

        stationUnSubmitCtrl.setIs_show(false);
        stationUnAuditedCtrl.setIs_show(false);
        stationAuditedCtrl.setIs_show(false);

        if (startUpLoadBroadcast != null) {
            unregisterReceiver(startUpLoadBroadcast);
            startUpLoadBroadcast = null;
        }
        ConApplication.activityList.remove(this);

        if (conn != null) {
            unbindService(conn);
        }
    }

    /**
     * Writes a count under the header of tab 0, 1 or 2. For example, setTabText(1, 5) sets the
     * awaiting-review header to its label, a newline and 5, then passes 5 to the awaiting-review
     * controller of the current family.
     */
    public void setTabText(int index, int size) {

        switch (index) {
            case 0:
                tv_submit.setText("待提交" + "\n" + size);
                // The delete and upload icons appear only when there are tasks to submit and batch
                // mode is off.
                if (size > 0) {
                    if (tv_cancle.getVisibility() == View.VISIBLE) {
                        iv_delete.setVisibility(View.GONE);
                        iv_upload.setVisibility(View.GONE);
                    } else {
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_upload.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_delete.setVisibility(View.GONE);
                    iv_upload.setVisibility(View.GONE);
                }
                break;

            case 1:
                tv_need_commit.setText("待审核" + "\n" + size);
                if (tab == Tab.line) {
                    lineUnAuditedCtrl.setCount(size);
                } else {
                    stationUnAuditedCtrl.setCount(size);
                }
                break;

            case 2:
                tv_commit.setText("已审核" + "\n" + size);
                if (tab == Tab.line) {
                    lineAuditedCtrl.setCount(size);
                } else {
                    stationAuditedCtrl.setCount(size);
                }
                break;
        }
    }

    /**
     * Shared by all six controllers to switch between the list and the empty state. With data, the
     * icons return only when batch mode is off and the to-submit underline is visible. Without
     * data, the message and the do-task button appear and the to-submit icons are hidden.
     */
    PocketDataCallBack pocketDataCallBack = new PocketDataCallBack() {
        @Override
        public void onRefreshFinnish(boolean is_has_data) {
            if (is_has_data) {
                tv_no_task.setVisibility(View.GONE);
                tv_do_task.setVisibility(View.GONE);
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
                if (tv_cancle.getVisibility() == View.VISIBLE)
                    return;

                if (line_submit.getVisibility() == View.VISIBLE) {
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_upload.setVisibility(View.VISIBLE);
                }
            } else {
                tv_no_task.setText("暂无任务");
                tv_no_task.setVisibility(View.VISIBLE);
                tv_do_task.setVisibility(View.VISIBLE);
                mSwipeToLoadLayout.setVisibility(View.GONE);

                if (line_submit.getVisibility() == View.VISIBLE) {
                    iv_delete.setVisibility(View.GONE);
                    iv_upload.setVisibility(View.GONE);
                }
            }
        }
    };
}
