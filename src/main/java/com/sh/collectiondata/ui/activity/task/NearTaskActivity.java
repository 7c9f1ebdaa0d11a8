/*
 * Shows the tasks near a map point in two lists: bus lines and stations, switched by a pair of
 * buttons. The starting point comes from the "x" and "y" intent extras and is the first entry of
 * nav_list; line queries use the newest entry and station queries always use the first. A
 * pull-to-refresh clears the current list and fetches page 1. A load-more fetches the next page
 * and appends it. Each successful non-empty page advances that list's page counter, and an empty
 * page turns load-more off. The isLine flag decides which list, adapter and page counter each
 * request and response use.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.NearTaskCount;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.StationBuslineBtn;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnLoadMoreListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.OnRefreshListener;
import com.sh.collectiondata.ui.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.wrapper.BuslineWrapper;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 查看附近任务
 */
public class NearTaskActivity extends Activity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout mSwipeToLoadLayout;
    private StationBuslineBtn stationBuslineBtn;
    private LinearLayout lay_loading;
    private ProgressBar progress;

    private ListView mListView;
    /**
     * Holds the Busline rows that have been fetched so far. initData appends each page and
     * refreshLogic empties it. The adapter renders this same instance, so it must be changed in
     * place and never reassigned.
     */
    private ArrayList list_line;
    private ArrayList list_station;
    /**
     * Stack of [x, y] query points. Index 0 is the launch point, and line mode queries around the
     * last entry.
     */
    private ArrayList<double[]> nav_list;
    private CommonAdapter adapter_line;
    private CommonAdapter adapter_station;

    private TextView tv_no_task;

    private BuslineWrapper wrapper;

    /**
     * Chooses which list refreshLogic and loadMore act on. It must be set before they are called.
     */
    private boolean isLine = true;
    private Dialog nearTaskDialog;
    private ProgressDialog progressDialog;

    /**
     * Next page to request for each list. They start at 1 and only grow after a successful
     * non-empty page.
     */
    private int curPageStation = 1;
    private int curPageLine = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_task);
        nav_list = new ArrayList();
        // Missing extras default to 0, so an intent without coordinates queries around (0, 0).
        double[] xy = new double[]{getIntent().getDoubleExtra("x", 0),
                getIntent().getDoubleExtra("y", 0)
        };
        nav_list.add(xy);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and double[] are both serializable, so the whole point stack survives in the
        // bundle.
        outState.putSerializable("nav_list", nav_list);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved stack replaces the single-point list built there.
        // The first request in onCreate has already been sent with the intent's point.
        nav_list = (ArrayList) savedInstanceState.getSerializable("nav_list");
    }

    /**
     * The station list and adapter must exist before initAdapter binds to them. The first
     * refreshLogic call needs lay_loading and the adapters, which is why it comes after they are
     * set up.
     */
    private void initView() {
        lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
        progress = (ProgressBar) findViewById(R.id.progressbar);
        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_refresh));
        lay_loading.setVisibility(View.GONE);

        stationBuslineBtn = (StationBuslineBtn) findViewById(R.id.view_station_line);
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_layout);
        mListView = (ListView) findViewById(R.id.swipe_target);
        tv_no_task = (TextView) findViewById(R.id.tv_no_task);
        list_line = new ArrayList();
        list_station = new ArrayList();
        initAdapter();
        mSwipeToLoadLayout.setRefreshEnabled(true);
        mSwipeToLoadLayout.setLoadMoreEnabled(true);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle scroll state. When scrolling stops with the last row visible
                // and the list cannot move further down, the swipe layout is put into its
                // load-more state.
                if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!ViewCompat.canScrollVertically(view, 1)) {
                        mSwipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mSwipeToLoadLayout.setOnRefreshListener(this);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        // The screen opens in line mode, so the first refresh fetches page 1 of bus lines.
        mListView.setAdapter(adapter_line);
        refreshLogic();
        stationBuslineBtn.setBtnInterface(new StationBuslineBtn.StationBuslineBtnInterface() {
            @Override
            public void clickStationBtn() {
                // Bus fans get a message instead of the station list. isLine is left unchanged in
                // that case, so refreshes keep working on lines.
                if (ConApplication.getUserInfo().isBusFans()) {
                    tv_no_task.setVisibility(View.VISIBLE);
                    tv_no_task.setText(R.string.bus_fan_not_support_station);
                    mSwipeToLoadLayout.setVisibility(View.GONE);
                } else {
                    mSwipeToLoadLayout.setVisibility(View.VISIBLE);
                    // isLine must change before refreshLogic, because that method picks the list,
                    // page counter and query point from this flag.
                    isLine = false;
                    mListView.setAdapter(adapter_station);
                    // An empty list is fetched again. The empty label stays shown until the
                    // response hides it.
                    if (list_station.size() == 0) {
                        refreshLogic();
                        tv_no_task.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_task.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void clickBuslineBtn() {
                mSwipeToLoadLayout.setVisibility(View.VISIBLE);
                isLine = true;
                mListView.setAdapter(adapter_line);
                Log.i("dev_trace", "NearTaskActivity --> clickBuslineBtn--> size:" + list_line.size());
                // Switching back reuses rows already loaded and only queries when the line list is
                // empty.
                if (list_line.size() == 0) {
                    refreshLogic();
                    tv_no_task.setVisibility(View.VISIBLE);
                } else {
                    tv_no_task.setVisibility(View.GONE);
                }
            }
        });
        initWrapper();
    }

    /**
     * Each adapter gets a map from the item class name to a pair of {layout id, view id}. The raw
     * lists hold Busline and StopTask objects respectively.
     */
    private void initAdapter() {
        final HashMap map = new HashMap<>();
        final Integer[] ids = new Integer[]{
                R.layout.list_view_near_busline_item, R.id.list_view_near_busline_item}; map.put(Busline.class.getName(), ids);
        adapter_line = new CommonAdapter(list_line, getLayoutInflater(), map) {

            @Override
            public void initView(final CommonAdapter.Holder holder, Object data, int position) {
                final Busline busline = (Busline) data;
                holder.setText(R.id.tv_busline_name, busline.buslineName);
                holder.setText(R.id.tv_busline_start, busline.startStopName);
                holder.setText(R.id.tv_busline_end, busline.endStopName);
                // Builds the info line from the type label, stop count and mileage, joined by " •
                // ". For example, type "1", 25 stops and 12.5 km give "全程 • 25站 • 12.50公里".
                StringBuffer buffer = new StringBuffer();
                if (!TextUtils.isEmpty(busline.buslineType)) {
                    if (busline.buslineType.equals("1")) {
                        buffer.append("全程");
                    } else if (busline.buslineType.equals("0")) {
                        buffer.append("区间");
                    }
                }
                // The length check of more than 1 means a separator is added only after an earlier
                // part. Each earlier part is at least two characters long.
                if (busline.orgStopNum > 0) {
                    if (buffer.length() > 1) {
                        buffer.append(" • ");
                    }
                    buffer.append(busline.orgStopNum);
                    buffer.append("站");
                }
                if (busline.orgTotalMileage > 0) {
                    if (buffer.length() > 1) {
                        buffer.append(" • ");
                    }
                    buffer.append(String.format("%.2f", busline.orgTotalMileage));
                    buffer.append("公里");
                }
                if (ConApplication.getUserInfo().isBusFans()) {
                    holder.setText(R.id.tv_new_price, ""); //公交迷 不显示价格
                    holder.setText(R.id.tv_old_price, ""); //公交迷 不显示价格
                } else {
                    // The bonus is the sum of the four add-on prices plus the decaying countdown
                    // bonus from getDownPrice. For example, price 10, addPrice 2 and a countdown
                    // share of 1.5 show a struck-through "10.00" and "13.50元".
                    double price = busline.addPrice + busline.exAddPrice + busline.lvAddPrice + busline.pushAwardPrice + getDownPrice(busline, System.currentTimeMillis());
                    if (price > 0) {
                        TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
                        // setFlags replaces all paint flags on the old-price view. The else branch
                        // sets them back to 0 so a strike-through drawn earlier on this view does
                        // not carry over.
                        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.setText(R.id.tv_old_price, String.format("%.2f", busline.price));
                        holder.setText(R.id.tv_new_price, String.format("%.2f", busline.price + price) + "元");
                    } else {
                        holder.setText(R.id.tv_old_price, "");
                        TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
                        tv_old_price.getPaint().setFlags(0);
                        holder.setText(R.id.tv_new_price, busline.price + "元");
                    }
                    // For non-fans a trailing separator is appended whenever the info line already
                    // has content.
                    if (buffer.length() > 1) {
                        buffer.append(" • ");
                    }
                }
                holder.setText(R.id.tv_info, buffer.toString());
                // Grabbing a line goes through the BuslineWrapper created in initWrapper.
                holder.getView(R.id.textview_rob_task).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengUtil.onEvent(ConApplication.getContext(), "Busline_NearTask_Rob");
                        wrapper.lockBusline(busline);
                    }
                });
            }

            // Spreads countDownPrice evenly over the countdown's days, counting a partial day as a
            // whole one. It removes one share for each full day since the countdown began, where
            // the start is the deadline minus countDownHour. After the deadline it returns 0, and
            // it never returns a negative value.
            public double getDownPrice(Busline busline, long currentTimeMillis) {
                if (currentTimeMillis > busline.countDownDeadline) {
                    return 0;
                } else {
                    double pricePer;
                    // For example, 72 hours gives 3 days, and 60 hours also gives 60/24 + 1 = 3
                    // days.
                    if (busline.countDownHour % 24 == 0) {
                        pricePer = busline.countDownPrice * 1.0 / (busline.countDownHour / 24);
                    } else {
                        pricePer = busline.countDownPrice * 1.0 / (busline.countDownHour / 24 + 1);
                    }
                    // This counts the whole days elapsed since the countdown started. Integer
                    // division drops the partial day.
                    long days = (currentTimeMillis - (busline.countDownDeadline - busline.countDownHour * 1000 * 60 * 60L)) / (24l * 60l * 60l * 1000l);
                    // For example, countDownPrice 30 over 72 hours gives a share of 10. After 1.5
                    // days, days is 1 and the bonus is 20.
                    double price = busline.countDownPrice - days * pricePer;
                    return price > 0 ? price : 0;
                }
            }
        };

        // The station adapter renders StopTask rows from list_station.
        final HashMap mapStation = new HashMap<>();
        final Integer[] stationIds = new Integer[]{R.layout.list_view_near_station_item, R.id.list_view_near_station_item}; mapStation.put(StopTask.class.getName(), stationIds);
        adapter_station = new CommonAdapter(list_station, getLayoutInflater(), mapStation) {
            @Override
            public void initView(final CommonAdapter.Holder holder, Object data, int position) {
                final StopTask st = (StopTask) data;
                // A positive pId marks a package task, which shows the package name instead of the
                // station name.
                if (st.pId > 0) {
                    holder.setText(R.id.tv_name, st.pkgName);
                } else {
                    holder.setText(R.id.tv_name, st.stationName);
                }
                holder.getView(R.id.iv_task_my).setVisibility(st.taskType == 4L ? View.VISIBLE : View.GONE);
                holder.setText(R.id.tv_info, getStationInfo(st));
                // A price is shown as discounted when either addPrice or newprice is positive.
                // Task types 1 and 8 build the new price on price, and other types build it on
                // newprice. For example, type 1 with price 5 and addPrice 1 shows "6.00元".
                if (st.addPrice > 0 || st.newprice > 0) {
                    holder.setText(R.id.tv_old_price, st.price + "元");
                    TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    if (st.taskType == 1L || st.taskType == 8L) {
                        holder.setText(R.id.tv_new_price, String.format("%.2f", st.price + st.addPrice) + "元");
                    } else {
                        holder.setText(R.id.tv_new_price, String.format("%.2f", st.newprice + st.addPrice) + "元");

                    }
                } else {
                    holder.setText(R.id.tv_old_price, "");
                    TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
                    tv_old_price.getPaint().setFlags(0);
                    holder.setText(R.id.tv_new_price, st.price + "元");
                }
                // Package tasks open the sub-task screen, but only when the user's level lies
                // within [minLevel, maxLevel]. Single tasks are locked directly, through a station
                // or subway wrapper chosen by taskStyle.
                holder.getView(R.id.tv_details).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (st.pId > 0) {
                            // The current package is stored in preferences before
                            // StationTaskSubActivity starts.
                            int userLevel = StringUtils.stringToInt(ConApplication.getUserInfo().userLevel);
                            if (userLevel < st.minLevel || userLevel > st.maxLevel) {
                                CommonToast.showShortToast("您的等级不足，需升级到" + st.minLevel + "级才可抢此任务，赶快拍摄其他任务提升等级吧");
                                return;
                            }
                            StationPrefUtils.putCurrentPkgTask(ConApplication.context, st);
                            Intent intent = new Intent(NearTaskActivity.this, StationTaskSubActivity.class);
                            NearTaskActivity.this.startActivity(intent);
                        } else {
                            // Each click creates a new wrapper bound to this activity.
                            if (st.taskStyle == 0) {
                                StationWrapper stationWrapper = new StationWrapper(NearTaskActivity.this);
                                stationWrapper.lockStation(st);
                            } else {
                                SubwayWrapper subwayWrapper = new SubwayWrapper(NearTaskActivity.this);
                                subwayWrapper.lockSubway(st);
                            }
                        }
                    }
                });
            }

            // For taskStyle 0, builds a count of stops or stop signs plus the distance from the
            // user's current position. Other styles show only a count of basic-info and entrance
            // items. The result always ends with " • " because the first part is never empty.
            private String getStationInfo(StopTask st) {
                StringBuffer ss = new StringBuffer();
                if (st.taskStyle == 0) {
                    if (st.taskType == 8L) {
                        ss.append("包含");
                        ss.append(st.stationNum);
                        ss.append("个站点");
                    } else {
                        ss.append("包含");
                        ss.append(st.collLineNum);
                        ss.append("个站牌");
                    }

                    if (ss.length() > 1) {
                        ss.append(" • ");
                    }
                    // Formatting with Locale.US keeps a dot as the decimal mark, so
                    // Double.parseDouble can read the string back.
                    String distance = String.format(Locale.US, "%.2f", PublicUtil.getDistance(ConApplication.getUserInfo().currentX, ConApplication.getUserInfo().currentY, st.x, st.y) / 1000.0);
                    double distanceDd = Double.parseDouble(distance);
                    // Values under 0.1 are shown in metres. For example, 0.08 is shown as about 80
                    // metres, and 1.2345 is shown as "1.23公里".
                    if (distanceDd < 0.1) {
                        ss.append("距您");
                        ss.append(distanceDd * 1000);
                        ss.append("米");
                    } else {
                        ss.append("距您");
                        ss.append(distance);
                        ss.append("公里");
                    }
                } else {
                    ss.append(st.collLineNum);
                    ss.append("个基本信息/出入口");
                }

                // The first part is never empty, so this separator is always appended.
                if (ss.length() > 1) {
                    ss.append(" • ");
                }
                return ss.toString();
            }
        };
    }

    private void initWrapper() {
        wrapper = new BuslineWrapper(this);
    }

    /**
     * In line mode with more than one point, this drops the newest point and stops both swipe
     * indicators without reloading. In every other case the screen closes.
     */
    public void back(View v) {
        int size = nav_list.size();
        if (isLine) {
            if (size > 1) {
                nav_list.remove(size - 1);
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * product 1 queries lines and product 2 queries stations. Each request covers a radius of 3
     * with 20 results per page.
     */
    private void initData(final int product/*1 line;2 station*/, double x, double y) {
        Map params = CommonReqParams.getBaseParams();
        params.put("pointX", x + "");
        params.put("pointY", y + "");
        params.put("product", product + "");
        params.put("pageSize", 20 + "");
        params.put("isList", "1");
        // The page number comes from the counter of the product being queried, not from isLine.
        params.put("page", (product == 1 ? curPageLine : curPageStation) + "");
        params.put("radius", 3 + "");
        params.put("adcode", ConApplication.getUserInfo().adcode);
        // The callbacks use the captured product, so a response that arrives after a tab switch
        // still goes to the list that asked for it.
        MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
            @Override
            public void successCallBack(ResponseQueryAllTask response) {
                lay_loading.setVisibility(View.GONE);
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                // Only status "1" counts as success. Any other status just shows the server
                // message and leaves the page counter unchanged.
                if (response.status.equals("1")) {
                    if (product == 1) {
                        // Rows are appended because refreshLogic has already cleared the list for
                        // page 1. Load-more pages therefore extend it.
                        list_line.addAll(response.data.linelist);
                        adapter_line.notifyDataSetChanged();
                        if (list_line.size() == 0) {
                            tv_no_task.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_task.setVisibility(View.GONE);
                        }
                        // An empty page is treated as the end of the list. For example, page 3
                        // returning no rows leaves curPageLine at 3 and disables load-more.
                        if (response.data.linelist.size() == 0) {
                            mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        } else {
                            curPageLine++;
                            mSwipeToLoadLayout.setLoadMoreEnabled(true);
                        }
                    } else {
                        // A missing station list becomes an empty one, so the loop and the size
                        // checks below do not fail.
                        if (response.data.stationlist == null) response.data.stationlist = new ArrayList<>();
                        for (StopTask task : response.data.stationlist) {
                            task.stopTaskVersion = 1;
                        }
                        list_station.addAll(response.data.stationlist);
                        adapter_station.notifyDataSetChanged();
                        if (list_station.size() == 0) {
                            tv_no_task.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_task.setVisibility(View.GONE);
                        }
                        // The station counter follows the same rule as the line counter: it
                        // advances on a non-empty page, and an empty page disables load-more.
                        if (response.data.stationlist.size() == 0) {
                            mSwipeToLoadLayout.setLoadMoreEnabled(false);
                        } else {
                            curPageStation++;
                            mSwipeToLoadLayout.setLoadMoreEnabled(true);
                        }
                    }
                } else {
                    CommonToast.showShortToast(response.message);
                }
            }

            // On failure the page counter is not advanced, so the next load-more asks for the same
            // page again.
            @Override
            public void failedCallBack(ResponseError error) {
                lay_loading.setVisibility(View.GONE);
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
                CommonToast.showShortToast(error.msg);
            }
        });
    }

    /**
     * A single dialog is created lazily and reused. It is not shown while the activity is
     * finishing or when it is already visible.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍等");
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses the dialog only while it is visible and the activity is not finishing.
     */
    public void dissmissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void showNearTaskCountDialog(NearTaskCount array, final BusLineTaskVO.BusLineTaskStationBO stationBO) {
        nearTaskDialog = CustomDialog.createCustomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    nearTaskDialog.cancel();
                }
                nav_list.add(new double[]{stationBO.x, stationBO.y});
                list_line.clear();
                adapter_line.notifyDataSetChanged();
                mSwipeToLoadLayout.setRefreshing(false);
                mSwipeToLoadLayout.setLoadingMore(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    nearTaskDialog.cancel();
                }
                PrefUtils.updateBuslineAche(null);
                finish();
            }
        }, array);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * A pull-to-refresh reloads from page 1 of whichever list is currently shown.
     */
    @Override
    public void onRefresh() {
        refreshLogic();
    }

    /**
     * The list is cleared and redrawn before the request, so stale rows disappear and the response
     * fills page 1 from empty.
     */
    private void refreshLogic() {
        lay_loading.setVisibility(View.VISIBLE);
        if (isLine) {
            curPageLine = 1;
            list_line.clear();
            adapter_line.notifyDataSetChanged();
            // Line mode searches around the newest point in the stack.
            double[] nav = nav_list.get(nav_list.size() - 1);
            initData(1, nav[0], nav[1]);
        } else {
            curPageStation = 1;
            list_station.clear();
            adapter_station.notifyDataSetChanged();
            // Station mode always searches around the launch point.
            initData(2, nav_list.get(0)[0], nav_list.get(0)[1]);
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * Unlike refreshLogic, this keeps the current rows and page counter and requests the page that
     * the last successful response advanced to.
     */
    private void loadMore() {
        lay_loading.setVisibility(View.VISIBLE);
        if (isLine) {
            double[] nav = nav_list.get(nav_list.size() - 1);
            initData(1, nav[0], nav[1]);
        } else {
            initData(2, nav_list.get(0)[0], nav_list.get(0)[1]);
        }
    }
}
