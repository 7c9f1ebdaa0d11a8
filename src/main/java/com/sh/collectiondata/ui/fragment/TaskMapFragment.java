/*
 * Shows bus line collection tasks on a map next to a paged task list that can be filtered by city,
 * sort order and batch. On creation the view model loads batches and cities. The first city list
 * builds a TaskRecyclerViewFragment whose request carries the location, adcode, sort and batch
 * parameters. Each page it loads passes through queryTaskListResponse, which copies the rows into
 * mBuslineList and onto map markers. Later filter taps, camera moves and location refreshes only
 * rewrite those request parameters and call reload, so those handlers first check that mFragment
 * exists. Tapping a task asks the view model to trace it, and the view model's live data then
 * drives list highlighting, the bottom panel and the switch to a task activity.
 */
package com.sh.collectiondata.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.autonavi.collection.recyclerview.recyclerview.fragment.view.RecyclerViewFragment;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sylevia.generaluilib.FollowView;
import com.sh.collectiondata.adapter.TaskBatchAdapter;
import com.sh.collectiondata.adapter.TaskCityAdapter;
import com.sh.collectiondata.adapter.TaskSortAdapter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.City;
import com.sh.collectiondata.bean.IdName;
import com.sh.collectiondata.bean.response.ResponseQueryLineTask;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.activity.task.BusFanDoTaskActivity;
import com.sh.collectiondata.ui.fragment.model.TaskMapViewModel;
import com.sh.collectiondata.ui.fragment.model.view.TaskRecyclerViewFragment;
import com.sh.collectiondata.ui.widget.BasePopupWindow;
import com.sh.collectiondata.ui.widget.GJMapView;
import com.sh.collectiondata.ui.widget.TaskMapItemView;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles taps on the city and sort menu entries through onClick.
 */
public class TaskMapFragment extends Fragment implements View.OnClickListener {


    private final String TAG = TaskMapFragment.class.getSimpleName();
    public GJMapView mGJMapView;
    /**
     * Scoped to this fragment by ViewModelProviders and bound to it and to mGJMapView in initView;
     * every live-data observer below reads from it.
     */
    public TaskMapViewModel mTaskMapViewModel;

    private RecyclerView mRv_batch;

    private ConstraintLayout mCl_bottom;
    private RelativeLayout mRl_top;

    //菜单栏
    private LinearLayout mll_menu_city, mll_menu_sort, mll_menu_task;
    private TextView mTv_city, mTv_sort, mTv_line;
    private ImageView mIv_move;

    //列表切换
    public TaskRecyclerViewFragment mFragment;

    /**
     * Sliding bottom panel over the map; initFollowView ties it to the map, bottom and top
     * layouts, and the end of its animation runs the deferred task trace.
     */
    private FollowView mFv_map;

    private TaskBatchAdapter mTaskBatchAdapter;
    private TaskCityAdapter mTaskCityAdapter;
    private TaskSortAdapter mTaskSortAdapter;
    private ArrayList<IdName> sortList;
    private BasePopupWindow mCityPopupWindow;
    private BasePopupWindow mSortPopupWindow;
    private ProgressDialog loadingDialog;
    /**
     * Request settings for the list: item view type, request name, response parser, first page
     * index and the extra logic params that the handlers later overwrite by key.
     */
    private RecyclerViewFragment.Params<TaskMapItemView, Busline> mTaskParams;
    private AMap mAMap;
    /**
     * Set from choseTaskLineLiveData; when true, the next successful page resets the map selection
     * and clears every row's go flag, then it goes back to false.
     */
    public Boolean isChose = false;
    /**
     * Task waiting for the bottom panel to finish opening; held only between the goTask event and
     * onAnimationEnd.
     */
    private Busline isMoveBusline;

    /**
     * Collects every page loaded since the last first-page response; it is the list handed back to
     * the list fragment, and its indexes are used as scroll positions.
     */
    public ArrayList<Busline> mBuslineList = new ArrayList<>();//所有列表
    /**
     * Cities already applied; its first adcode decides whether a new city list rebuilds the task
     * list.
     */
    private ArrayList<City> cityArrayList = new ArrayList<City>();

    /**
     * Comma-joined batchSeq values of the chosen batches, as sent in the batchSeqs parameter.
     */
    private String mBatchStr = "";
    /**
     * Last sort type sent as descType; reset to "1" whenever the list is rebuilt or a camera move
     * forces distance sorting.
     */
    private String mDescType = "0";
    /**
     * When true, onResume reloads the list once and then clears it.
     */
    public boolean isRefresh = false;
    private boolean show = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView creates the view model and batch adapter, initDate creates the
        // city and sort adapters through initCityPopupWindow, and initLstenner attaches listeners
        // to all of them, so swapping the calls would reach null adapters.
        View view = inflater.inflate(R.layout.fragment_task_map, null);
        initView(view);
        initDate(savedInstanceState);
        initLstenner();
        return view;
    }

    @SuppressLint("WrongViewCast")
    private void initView(View view) {
        mFv_map = view.findViewById(R.id.fv_map);
        mGJMapView = view.findViewById(R.id.map_view);
        mRv_batch = view.findViewById(R.id.rv_batch);

        mll_menu_city = view.findViewById(R.id.ll_menu_city);
        mll_menu_sort = view.findViewById(R.id.ll_menu_sort);
        mll_menu_task = view.findViewById(R.id.ll_menu_task);
        mTv_city = view.findViewById(R.id.tv_city);
        mTv_sort = view.findViewById(R.id.tv_sort);
        mTv_line = view.findViewById(R.id.tv_line);
        mIv_move = view.findViewById(R.id.iv_move);


        mCl_bottom = view.findViewById(R.id.cl_bottom);
        mRl_top = view.findViewById(R.id.rl_top);

        // The map follows the app-wide location stream and uses a fixed zoom when centring on the
        // location.
        mGJMapView.registeLocationSubject(ConApplication.locationSubject);
        mGJMapView.setLocationZoom(11.855149F);
        //viewmodel 注入
        mTaskMapViewModel = ViewModelProviders.of(this).get(TaskMapViewModel.class);
        mTaskMapViewModel.initViewModel(this, mGJMapView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Batch chips scroll horizontally above the list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRv_batch.setLayoutManager(layoutManager);
        mTaskBatchAdapter = new TaskBatchAdapter();
        mRv_batch.setAdapter(mTaskBatchAdapter);

        //初始化 loading
        initProgressDialog();

        mFv_map.initFollowView(mGJMapView, mCl_bottom, mRl_top);


    }

    /**
     * Builds a new list fragment for one city and location and swaps it into fl_task_map. It is
     * called from the city observer, so mFragment stays null until the first city list arrives. It
     * also resets the sort to distance (descType 1) and installs the row click handler.
     */
    private void initTaskList(final String pointX, final String pointY, String adcode) {


        //初始化list 列表
        mFragment = new TaskRecyclerViewFragment();
        mTaskParams = new RecyclerViewFragment.Params<TaskMapItemView, Busline>(TaskMapItemView.class, "首页.查询任务列表",
                (model, response) -> {
                    // The parser runs for each page: queryTaskListResponse updates local state and
                    // markers, and the list it returns is what the list fragment shows; an empty
                    // or failed result recentres the camera on the user's location.
                    List<Busline> barLineList = queryTaskListResponse((ResponseQueryLineTask) response);
                    //是否需要移动camera
                    if (barLineList == null || (barLineList != null && barLineList.size() == 0)) {
                        mGJMapView.locationMoveCamera();
                    }
                    return barLineList;
                });

        Map<Object, Object> params = new HashMap<>();
        // Base request parameters go in first, so the fields put below override any matching keys.
        params.putAll(CommonReqParams.getBaseParams());

        // adcode is added only when user info is present.
        if (ConApplication.getUserInfo() != null) {
            params.put("adcode", adcode);
        }
        params.put("pointX", pointX);
        params.put("pointY", pointY);
        params.put("descType", "1");
        mDescType = "1";
        mTv_sort.setText("距离排序");
        params.put("deviceInfo", mTaskMapViewModel.getDeviceInfo());
        // Pages count from 1; a response flagged isFrist is treated as a first page and clears the
        // earlier rows.
        mTaskParams.setFirstPageIndex(1);
        mTaskParams.setExtraParamsForLogic(params);
        mFragment.setParams(mTaskParams);
        // replace removes any previous list fragment, so a city change starts with a new instance
        // and new params.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_task_map, mFragment, "");
        transaction.commit();

        // Row tap: a row with a zero start coordinate is ignored. Otherwise the view model is told
        // a task was chosen, the row shows its go icon, and a non-cancelable loading dialog stays
        // up until the view model's dismiss event or the next response.
        mTaskParams.setOnClickListener((busLineTaskView, busline) -> {


            if (busline.startY == 0 || busline.startY == 0 || busline.startX == 0 || busline.startX == 0) {
                return;
            }
            mTaskMapViewModel.choseTask();
            busLineTaskView.mIv_go.setVisibility(View.VISIBLE);
            busline.isGo = true;
            showLoadingDialog("请稍后");
            mTaskMapViewModel.traceBusline(busline);
        });
    }


    /**
     * 更新list回调
     */
    private List<Busline> queryTaskListResponse(ResponseQueryLineTask barLineList) {
        // Hides any loading dialog first, so both success and failure end the wait. On status "1"
        // a first-page response clears the markers and mBuslineList before appending, and later
        // pages only append, giving one list across pages. On failure it shows the server message
        // and returns null, which the parser treats like an empty page.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (barLineList.status.equals("1")) {//成功
            //从第一页开始请求,清除数据
            if (barLineList.isFrist) {
                mTaskMapViewModel.clearMarkerVel();
                mBuslineList.clear();
            }

            // A pending choice is reset here, after any clear but before the new rows are
            // appended, so changeTaskNoGo only touches rows already held.
            if (isChose) {
                mTaskMapViewModel.mapClick(true, true);
                changeTaskNoGo();
                isChose = false;
            }

            mBuslineList.addAll(barLineList.data.list);
            mTaskMapViewModel.addBusLineMarker(barLineList.data.list);
            return barLineList.data.list;
        } else {
            KxToast.showShort(barLineList.message);
            return null;
        }
    }


    /**
     * Clears the go flag on every held row and pushes the whole list back to the list fragment;
     * mFragment must already exist.
     */
    public void changeTaskNoGo() {
        for (Busline pushTaskListVO : mBuslineList) {
            pushTaskListVO.isGo = false;

        }
        mFragment.updateUIWithBundles(mBuslineList);
    }

    /**
     * Sets isGo only on rows whose buslineId equals the given one, scrolls to each match and
     * clears the rest. For example, with ids [a, b, c] and b given, row 1 gets isGo and the list
     * scrolls to position 1. The argument's buslineId must be non-null.
     */
    public void changeTaskGo(Busline busline) {
        for (int i = 0; i < mBuslineList.size(); i++) {
            Busline pushTaskListVO = mBuslineList.get(i);
            if (busline.buslineId.equals(pushTaskListVO.buslineId)) {
                pushTaskListVO.isGo = true;
                mFragment.scrollToPosition(i);
            } else {
                pushTaskListVO.isGo = false;
            }
        }
        mFragment.updateUIWithBundles(mBuslineList);
    }

    private void initProgressDialog() {
        // Created once and made non-cancelable, so only calls to dismiss in this code close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
    }


    private void initLstenner() {
        mll_menu_city.setOnClickListener(this);
        mll_menu_sort.setOnClickListener(this);
        mll_menu_task.setOnClickListener(this);
        //定位刷新后重新加载列表
        mGJMapView.setLocationRefreshListener(new GJMapView.LocationRefreshListener() {
            @Override
            public void locationRefresh(LatLng latLng) {
                // A location refresh reloads the list with its current parameters.
                if (mFragment != null) {
                    mFragment.reload();
                }

            }
        });

        mGJMapView.setClickLocationBtnListener(new GJMapView.OnLocationBtnClickListener() {
            @Override
            public void onLocationBtnClick() {
                // The camera checks only gate the update; the new point is the user's current
                // position, not the camera target. This handler does not reload the list itself.
                if (mFragment != null && mAMap != null && mAMap.getCameraPosition() != null && mAMap.getCameraPosition().target != null) {
                    mFragment.updateLogicParams("pointX", ConApplication.getUserInfo().currentX + "");
                    mFragment.updateLogicParams("pointY", ConApplication.getUserInfo().currentY + "");
                }
            }
        });

        mTaskMapViewModel.getDismissLiveData().observe(this, aBoolean -> {
            loadingDialog.dismiss();
        });

        // If the bottom panel is closed, the task is kept in isMoveBusline and the panel opens;
        // onAnimationEnd then traces and highlights it. If the panel is already open, the task is
        // traced and highlighted at once.
        mTaskMapViewModel.getGoTaskLiveData().observe(this, busline -> {
            if (!mFv_map.isShow()) {
                isMoveBusline = busline;
                mFv_map.openBottom();
            } else {
                mTaskMapViewModel.traceBusline(busline);
                changeTaskGo(busline);
            }
        });

        // Rebuilds the list only for the first non-empty city list, or when its first adcode
        // differs from the stored first city, using that city and the user's current point.
        // cityArrayList is appended to rather than replaced, so its first entry stays the first
        // city applied.
        mTaskMapViewModel.getCityListLiveData().observe(this, citys -> {
            if (citys != null && citys.size() > 0) {
                if (cityArrayList.size() == 0 || !cityArrayList.get(0).adcode.equals(citys.get(0).adcode)) {
                    initTaskList(ConApplication.getUserInfo().currentX + "", ConApplication.getUserInfo().currentY + "", citys.get(0).adcode);
                    mTv_city.setText(citys.get(0).name);
                    mTaskCityAdapter.setCityList(citys);
                    cityArrayList.addAll(citys);
                }
            }
        });

        // Merges a new batch list into the adapter by batchSeq. An empty adapter takes the list as
        // it is. Otherwise unseen batches are added and batches missing from the new list are
        // removed, which keeps existing entries and their isChoose flags. For example, adapter [A,
        // B] with new [B, C] becomes [A, B, C] and then [B, C].
        mTaskMapViewModel.getBatchListLiveData().observe(this, batchVOS -> {
            if (mTaskBatchAdapter.batchList.size() == 0) {
                mTaskBatchAdapter.setBatchList(batchVOS);
            } else {
                for (int i = 0; i < batchVOS.size(); i++) {
                    boolean isS = false;
                    for (int j = 0; j < mTaskBatchAdapter.batchList.size(); j++) {
                        if (batchVOS.get(i).batchSeq.equals(mTaskBatchAdapter.batchList.get(j).batchSeq)) {
                            isS = true;
                        }
                    }
                    if (!isS) {
                        mTaskBatchAdapter.addBatch(batchVOS.get(i));
                    }
                }

                boolean isRemove = false;
                for (int i = 0; i < mTaskBatchAdapter.batchList.size(); i++) {
                    boolean isS = false;
                    for (int j = 0; j < batchVOS.size(); j++) {
                        if (batchVOS.get(j).batchSeq.equals(mTaskBatchAdapter.batchList.get(i).batchSeq)) {
                            isS = true;
                        }
                    }
                    if (!isS) {
                        // Removal shifts later items left, so i steps back to test the item that
                        // moved into this slot.
                        mTaskBatchAdapter.removeBatch(i);
                        i--;
                        isRemove = true;
                    }
                }

                // After a removal the batch string is rebuilt, and the list reloads only when it
                // differs from the value already sent.
                if (isRemove) {
                    String mUpdateBatch = mFragment.getExtraParamsForLogic("batchSeqs");
                    mBatchStr = assemblyBatchStr();
                    if (!mBatchStr.equals(mUpdateBatch)) {
                        mFragment.updateLogicParams("batchSeqs", mBatchStr);
                        mFragment.reload();
                    }
                }
            }
            mTaskBatchAdapter.notifyDataSetChanged();
        });

        //抢任务成功 跳转进行中
        mTaskMapViewModel.getRobTaskLiveData().observe(this, busVO -> {
            // On a rob-task result, opens the bus-fan task screen or the bus-line screen depending
            // on user type and passes taskMyId as myId; the list reloads whether or not a result
            // came back.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (busVO != null) {
                Activity activity = getActivity();
                Intent to;
                if (ConApplication.getUserInfo().isBusFans()) {
                    to = new Intent(activity, BusFanDoTaskActivity.class);
                } else {
                    to = new Intent(activity, BusLineActivity.class);
                }
                to.putExtra("myId", busVO.taskMyId);
                activity.startActivity(to);

            }
            mFragment.reload();
        });

        //移动地图请求数据
        mGJMapView.setCameraChangeListener(new GJMapView.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition, CameraPosition t1) {
                // Reloads around t1 when the two camera targets are more than 500 apart by
                // PublicUtil.getDistance and t1's zoom is above 10; such a reload also forces
                // distance sorting. Smaller moves, or zoom 10 and below, leave the list as it is.
                double distance = PublicUtil.getDistance(t1.target.longitude, t1.target.latitude, cameraPosition.target.longitude, cameraPosition.target.latitude);

                if (mFragment != null && distance > 500 && t1.zoom > 10) {
                    mFragment.updateLogicParams("pointX", t1.target.longitude + "");
                    mFragment.updateLogicParams("pointY", t1.target.latitude + "");
                    mFragment.updateLogicParams("descType", "1");
                    mDescType = "1";
                    mTv_sort.setText("距离排序");
                    mFragment.reload();
                }
            }
        });

        // Switches city: sets adcode, refreshes the point to the user's location, reloads, closes
        // the popup and undoes the window dimming set in onClick.
        mTaskCityAdapter.setOnClickItemListener(new TaskCityAdapter.OnClickItemListener() {
            @Override
            public void onItem(int position, View view) {
                if (mFragment == null) {
                    return;
                }

                City city = mTaskCityAdapter.getCityList().get(position);
                mFragment.updateLogicParams("adcode", city.adcode);
                mFragment.updateLogicParams("pointX", ConApplication.getUserInfo().currentX + "");
                mFragment.updateLogicParams("pointY", ConApplication.getUserInfo().currentY + "");

                mTv_city.setText(city.name);
                mFragment.reload();
                mCityPopupWindow.dismiss();
                bgAlpha(getActivity(), 1f);
            }
        });

        // The chosen IdName id becomes descType, so id 1 gives "1"; the point is refreshed to the
        // user's location before reloading. The sort popup does not dim the window, so no alpha
        // reset follows.
        mTaskSortAdapter.setOnClickItemListener(new TaskSortAdapter.OnClickItemListener() {
            @Override
            public void onItem(int position, View view) {

                if (mFragment == null) {
                    return;
                }

                IdName idName = mTaskSortAdapter.getSortList().get(position);
                mDescType = idName.id + "";
                mFragment.updateLogicParams("descType", idName.id + "");

                mFragment.updateLogicParams("pointX", ConApplication.getUserInfo().currentX + "");
                mFragment.updateLogicParams("pointY", ConApplication.getUserInfo().currentY + "");
                mTv_sort.setText(idName.name);
                mFragment.reload();
                mSortPopupWindow.dismiss();
            }
        });

        // Toggles the tapped batch's isChoose, sends the rebuilt comma list as batchSeqs and
        // reloads.
        mTaskBatchAdapter.setOnClickItemListener(new TaskBatchAdapter.OnClickItemListener() {
            @Override
            public void onItem(int position, View view) {
                if (mFragment == null) {
                    return;
                }

                if (mTaskBatchAdapter.batchList.get(position).isChoose) {
                    mTaskBatchAdapter.batchList.get(position).isChoose = false;
                } else {
                    mTaskBatchAdapter.batchList.get(position).isChoose = true;
                }
                mBatchStr = assemblyBatchStr();
                mFragment.updateLogicParams("batchSeqs", mBatchStr);
                mFragment.reload();
                mTaskBatchAdapter.notifyDataSetChanged();
            }
        });

        // isChose mirrors the view model's choice flag and is consumed in queryTaskListResponse.
        mTaskMapViewModel.choseTaskLineLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isChose = aBoolean;
            }
        });

        // onAnimationEnd finishes the deferred trace from the goTask observer and clears
        // isMoveBusline so it runs once; isUp shows the down arrow while the panel is up and the
        // up arrow otherwise.
        mFv_map.setFollowViewListenner(new FollowView.FollowViewListenner() {
            @Override
            public void onAnimationEnd() {
                if (isMoveBusline != null) {
                    mTaskMapViewModel.traceBusline(isMoveBusline);
                    changeTaskGo(isMoveBusline);
                    isMoveBusline = null;
                }
            }

            @Override
            public void isUp(boolean isUp) {
                if (isUp) {
                    mIv_move.setBackground(getResources().getDrawable(R.drawable.ic_task_arrow_down));
                } else {
                    mIv_move.setBackground(getResources().getDrawable(R.drawable.ic_task_arrow_up));
                }
            }
        });

        // The panel's max height is chosen once here: 188dp when the adapter already holds
        // batches, 48dp otherwise; nothing in this class recomputes it when batches arrive later.
        if (mTaskBatchAdapter != null && mTaskBatchAdapter.batchList.size() > 0) {
            mFv_map.setMaxHeight(PublicUtil.dip2px(getActivity(), 188));
        } else {
            mFv_map.setMaxHeight(PublicUtil.dip2px(getActivity(), 48));
        }
    }

    /**
     * Joins the batchSeq of chosen batches in adapter order with commas and no trailing comma;
     * chosen 3 and 7 give "3,7", and none chosen gives an empty string.
     */
    public String assemblyBatchStr() {
        StringBuilder batchSb = new StringBuilder("");
        for (int i = 0; i < mTaskBatchAdapter.batchList.size(); i++) {
            if (mTaskBatchAdapter.batchList.get(i).isChoose) {
                if (batchSb.toString().equals("")) {
                    batchSb.append(mTaskBatchAdapter.batchList.get(i).batchSeq);
                } else {
                    batchSb.append("," + mTaskBatchAdapter.batchList.get(i).batchSeq);
                }
            }
        }
        return batchSb.toString();
    }

    /**
     * Clears the batch parameter without reloading and without clearing the adapter's isChoose
     * flags, so the next reload sends it empty; does nothing before the list exists.
     */
    public void clearBatchQueryTask() {
        if (mFragment != null) {
            mBatchStr = "";
            mFragment.updateLogicParams("batchSeqs", "");
        }
    }

    /**
     * The map view's onCreate runs before getMap, and the AMap instance is fetched once to record
     * its content approval number. queryBatch and getCityList start the loads whose live data
     * fills the batch chips and builds the first list.
     */
    private void initDate(Bundle savedInstanceState) {
        mGJMapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mGJMapView.getMap();
            CollectionDataPublicUtil.setApprovalNumber(mAMap.getMapContentApprovalNumber());
        }
        //初始化弹框
        initCityPopupWindow();


        mTaskMapViewModel.queryBatch();

        //city 数据获取
        mTaskMapViewModel.getCityList();
    }


    /**
     * Builds both popups from the same base layout. The city list starts empty until the city
     * observer fills it, while the sort list is copied from the view model up front. Both are full
     * size and focusable, so they take key events while shown.
     */
    private void initCityPopupWindow() {

        View cityView = View.inflate(getActivity(), R.layout.popupwindow_base, null);
        RecyclerView mRv_item = cityView.findViewById(R.id.rv_item);
        LinearLayoutManager cityLayoutManager = new LinearLayoutManager(getActivity());
        mRv_item.setLayoutManager(cityLayoutManager);
        mTaskCityAdapter = new TaskCityAdapter();
        mRv_item.setAdapter(mTaskCityAdapter);
        mCityPopupWindow = new BasePopupWindow(getActivity(), cityView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mCityPopupWindow.setFocusable(true);
        mCityPopupWindow.setAnimationStyle(-1);
        mCityPopupWindow.update();


        sortList = new ArrayList<>();
        View sortView = View.inflate(getActivity(), R.layout.popupwindow_base, null);
        RecyclerView mRv_sort = sortView.findViewById(R.id.rv_item);
        mTaskSortAdapter = new TaskSortAdapter();
        sortList.addAll(mTaskMapViewModel.getSortList());
        mTaskSortAdapter.setSortList(sortList);
        LinearLayoutManager sortLayoutManager = new LinearLayoutManager(getActivity());
        mRv_sort.setLayoutManager(sortLayoutManager);
        mRv_sort.setAdapter(mTaskSortAdapter);
        mSortPopupWindow = new BasePopupWindow(getActivity(), sortView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mSortPopupWindow.setFocusable(true);
        mSortPopupWindow.setAnimationStyle(-1);
        mSortPopupWindow.update();


    }

    /**
     * Dims or restores the whole activity window; the context must be an Activity, or the cast
     * fails.
     */
    private void bgAlpha(Context context, float alpha) {
        Activity mActivity = (Activity) context;
        WindowManager.LayoutParams wlParams = mActivity.getWindow().getAttributes();
        wlParams.alpha = alpha;
        mActivity.getWindow().setAttributes(wlParams);
    }

    /**
     * Updates the message even when the dialog is already showing; it skips showing on a finishing
     * activity, where a dialog window cannot be attached.
     */
    public void showLoadingDialog(final String msg) {
        loadingDialog.setMessage(msg);
        if (!getActivity().isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The map view needs each host lifecycle call passed on; on resume, a pending isRefresh also
     * reloads the list once.
     */
    @Override
    public void onResume() {
        super.onResume();
        mGJMapView.onResume();
        if (mFragment != null && isRefresh) {
            mFragment.reload();
            isRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mGJMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mGJMapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGJMapView.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Both menus drop down under mTv_line; only the city menu dims the window, and its item
        // handler restores the alpha.
        switch (view.getId()) {
            case R.id.ll_menu_city:
                //选择城市
                mCityPopupWindow.showAsDropDown(mTv_line,0,0,Gravity.BOTTOM);
                bgAlpha(getActivity(), 0.5f);
                break;
            case R.id.ll_menu_sort:
                //筛选排序
                mSortPopupWindow.showAsDropDown(mTv_line,0,0,Gravity.BOTTOM);
                break;
        }
    }
}
