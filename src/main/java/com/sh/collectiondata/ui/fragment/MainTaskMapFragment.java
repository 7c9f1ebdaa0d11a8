/*
 * Shows collection tasks on a map and keeps them in sync with the camera, the filters and the
 * search text. onCreateView binds the map, search bar, filter, pocket and list buttons and the
 * message banner. The refresh button and onStart go through queryAllTask, while location fixes and
 * filter changes call getData directly; getData sends MainRequestManager.queryAllTask and hands
 * the returned lines and stations to the MainCtrl for drawing. init(TaskInfoBottom) must run after
 * onCreateView and before onResume, since lifecycle and click paths dereference stationMainCtrl.
 * conditionMapChoice is the filter state shared by the dialog callback and every request; the
 * progress dialog shown by queryAllTask is dismissed by each outcome of getData.
 */
package com.sh.collectiondata.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.dd.ShadowLayout;
import com.sh.collectiondata.bean.ConditionMapChoice;
import com.sh.collectiondata.bean.Message;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.response.ResponseQueryAllTask;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.mine.MyMessageActivity;
import com.sh.collectiondata.ui.activity.task.TaskListActivity;
import com.sh.collectiondata.ui.activity.task.TaskPocketActivity;
import com.sh.collectiondata.ui.controller.MainCtrl;
import com.sh.collectiondata.ui.widget.GJMapView;
import com.sh.collectiondata.ui.widget.MapChoiceDialog;
import com.sh.collectiondata.ui.widget.MessageView;
import com.sh.collectiondata.ui.widget.TaskInfoBottom;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.paipai.R;

import java.util.Map;

/**
 * Acts as its own click handler for the map buttons, as the filter dialog's reload callback
 * (onLoadDataByCondition) and as the banner's show/hide callback, which toggles v_block.
 */
public class MainTaskMapFragment extends Fragment implements View.OnClickListener, MapChoiceDialog.OnReLoadDataListener,
        MessageView.MessageHiddenListener {
    private static final String TAG = MainTaskMapFragment.class.getSimpleName();

    public static final String MESSAGE_RECEIVED_ACTION = "com.sh.collectiondata.MESSAGE_RECEIVED_ACTION";

    /**
     * Created by the inflated layout; onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy are forwarded to it from the matching fragment callbacks.
     */
    public GJMapView mapView;

    /**
     * Null until init() runs at the end of onCreateView; queryAllTask, getData and the location
     * listeners dereference it without a null check.
     */
    public AMap aMap;//地图实例

    /**
     * Starts as a default instance in onCreateView and is replaced only when the filter dialog
     * reports changed params; getData reads its taskType and product.
     */
    public ConditionMapChoice conditionMapChoice;//地图筛选条件

    private ProgressDialog progressDialog;

    private ImageView bt_choice;//筛选按钮

    private ImageView bt_task;//任务口袋按钮

    private ImageView bt_list;//任务列表按钮

    /**
     * Null until init(TaskInfoBottom) is called from outside; onResume, every click branch and the
     * request callbacks use it.
     */
    public MainCtrl stationMainCtrl;

    private MapChoiceDialog mapChoiceDialog;

    public TextView tv_search;

    private RelativeLayout layout_search;

    public ImageView imgLeftSearch;

    public ImageView imgLeftBack;

    public ImageView imgRightList;

    public ImageView imgRightClose;

    public ShadowLayout shadowLayout;

    public ShadowLayout shadowChoiceLayout;

    public MessageView v_message;

    /**
     * Visible while the message banner is shown; messageShow, messageHidden and
     * notifyMessageBox(null) switch it.
     */
    private View v_block;

    /**
     * @param view 底部路线—站点显示控件
     */
    public void init(TaskInfoBottom view) {
        stationMainCtrl = new MainCtrl(this, mapView, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not taken from
        // the container.
        View view = inflater.inflate(R.layout.fragment_main_task_map, null);
        mapView = (GJMapView) view.findViewById(R.id.map_view);
        v_message = (MessageView) view.findViewById(R.id.v_message);
        v_block = view.findViewById(R.id.v_block);
        bt_choice = (ImageView) view.findViewById(R.id.bt_choice);
        bt_task = (ImageView) view.findViewById(R.id.bt_task);
        bt_list = (ImageView) view.findViewById(R.id.bt_list);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        layout_search = (RelativeLayout) view.findViewById(R.id.layout_search);
        imgLeftSearch = (ImageView) view.findViewById(R.id.iv_search);
        imgLeftBack = (ImageView) view.findViewById(R.id.img_search_back);
        // Looks up the same id as bt_list, so imgRightList and bt_list are the same view object.
        imgRightList = (ImageView) view.findViewById(R.id.bt_list);
        imgRightClose = (ImageView) view.findViewById(R.id.img_close);
        shadowLayout = (ShadowLayout) view.findViewById(R.id.sl_search);
        shadowChoiceLayout = (ShadowLayout) view.findViewById(R.id.sl_choice);
        // Map state is restored here, before init() at the end of this method reads the AMap from
        // the view.
        mapView.onCreate(savedInstanceState);
        mapView.iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryAllTask();
            }
        });
        bt_choice.setOnClickListener(this);
        bt_task.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        bt_list.setOnClickListener(this);
        imgLeftBack.setOnClickListener(this);
        imgRightClose.setOnClickListener(this);
        conditionMapChoice = new ConditionMapChoice();

        // Bus-fan users lose the filter button and get a line-name hint; the same flag later
        // forces product 1 in getData and in the search hand-off.
        boolean isBusFansOnly = ConApplication.getUserInfo().isBusFans();
        if (isBusFansOnly) {
            bt_choice.setVisibility(View.GONE);
            tv_search.setHint("搜索线路名称");
        }

        //设置必备的参数
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context
                .WINDOW_SERVICE);
        // Banner width is the screen width minus its own horizontal margins and 5 dp, e.g. a 1080
        // px screen with 30 px margins on each side at density 3 gives 1080 - (60 + 15) = 1005 px.
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v_message
                .getLayoutParams();
        int spacing = layoutParams.leftMargin + layoutParams.rightMargin + PublicUtil.dip2px(getContext(), 5);
        v_message.init(screenSize.x - spacing);

        v_message.setMessageClickListener(new MessageView.MessageClickListener() {
            @Override
            public void clickMessageBox() {
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
            }
        });
        v_message.setMessageHiddenListener(this);

        // Zoom controls sit 50 dp above the vertical screen center, e.g. 1920 / 2 - 150 = 810 px
        // at density 3.
        int y = screenSize.y / 2 - PublicUtil.dip2px(getContext(), 50);
        System.out.println("y:" + y);
        mapView.setZoomControllLocation(y);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("请稍后...");
        // Not cancelable by the user, so only the early return or the callbacks in getData close
        // it.
        progressDialog.setCancelable(false);
        // aMap must be set before initLoaction, whose listeners read the camera position through
        // it.
        init();

        initLoaction();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // 添加标志位
            String approvalNumber = aMap.getMapContentApprovalNumber();
            CollectionDataPublicUtil.setApprovalNumber(approvalNumber);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
        // Each resume resets the controller's map state and moves the refresh and location buttons
        // by the negated layout Y reported by the controller.
        stationMainCtrl.mapClick(true, true);
        stationMainCtrl.makeRefreshAndLocationButtonMoveUp(-stationMainCtrl.getfRelativeLayoutY());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches every time the fragment starts; nothing is sent while the camera position is
        // still null.
        queryAllTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after detachment are dropped, because every branch below needs the host
        // activity.
        if (this.getActivity() == null) {
            return;
        }
        if (view.getId() == R.id.bt_task) {
            //任务口袋
            Intent intent = new Intent(getActivity(), TaskPocketActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.bt_choice) {
            UmengUtil.onEvent(ConApplication.getContext(), "BusTask_screen");
            //筛选
            stationMainCtrl.mapClick(true, true);//点击点就变形
            // The dialog is built once, anchored at the button's screen Y plus the title bar
            // height (content top minus status bar height); e.g. button at 200 px, status bar 60
            // px and content top 60 px give an anchor of 200 px, and later clicks reuse it.
            if (null == mapChoiceDialog) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                Rect outRect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

                int statusBarHeight = outRect.top;
                int contentViewTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                int titleBarHeight = contentViewTop - statusBarHeight;

                mapChoiceDialog = new MapChoiceDialog(getActivity(), location[1] + titleBarHeight, this);
            }
            if (!this.getActivity().isFinishing()) {
                // Cleared before every show; onLoadDataByCondition ignores a callback unless this
                // flag is set again by the dialog.
                mapChoiceDialog.conditionMapChoice.isParamsChanged = false;
                mapChoiceDialog.show();
            }
        } else if (view.getId() == R.id.tv_search || view.getId() == R.id.img_search_back) {
            //进入搜索状态
            if (view.getId() == R.id.tv_search) {
                //友盟统计
                UmengUtil.onEvent(ConApplication.getContext(), "BusTask_Homesearch");
            }
            stationMainCtrl.mapClick(true, true);
            // Assumes the host is MainTabActivity2; the search fragment gets product 0 (1 for bus
            // fans) and the current search text before tab 4 is selected.
            MainTabActivity2 mainTabActivity = (MainTabActivity2) getActivity();
            mainTabActivity.searchTaskFragment.currentProduct = 0;
            //当粉丝版直接刷新公交
            if (ConApplication.getUserInfo().isBusFans()) {
                mainTabActivity.searchTaskFragment.currentProduct = 1;
            }
            mainTabActivity.searchTaskFragment.et_search.setText(tv_search.getText().toString());
            mainTabActivity.changeTab(4);
        } else if (view.getId() == R.id.bt_list) {
            //任务列表
            stationMainCtrl.mapClick(true, true);
            MainTabActivity2 mainTabActivity = (MainTabActivity2) getActivity();
            if (mainTabActivity == null) return;
            Intent intent = new Intent(mainTabActivity, TaskListActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.img_close) {
            clearOrBackAction();
        }
    }

    /**
     * Repeats the search hand-off, then clears the search through the search fragment's delete
     * icon and restores the main map: search/list icons back, close icon hidden, map controls,
     * filter and banner shown, camera recentered, and finally the search fragment is told
     * back("back_to_main").
     */
    public void clearOrBackAction() {
        stationMainCtrl.mapClick(true, true);
        MainTabActivity2 mainTabActivity = (MainTabActivity2) getActivity();
        mainTabActivity.searchTaskFragment.currentProduct = 0;
        if (ConApplication.getUserInfo().isBusFans()) {
            mainTabActivity.searchTaskFragment.currentProduct = 1;
        }
        mainTabActivity.searchTaskFragment.et_search.setText(tv_search.getText().toString());
        mainTabActivity.changeTab(4);
        // callOnClick exists from API 15; older devices use performClick instead.
        if (Build.VERSION.SDK_INT >= 15) {
            mainTabActivity.searchTaskFragment.iv_delete.callOnClick();
        } else {
            mainTabActivity.searchTaskFragment.iv_delete.performClick();
        }
        // Set after the delete click so that click's handling runs first.
        mainTabActivity.searchTaskFragment.handleCount = 2;

        imgLeftSearch.setVisibility(View.VISIBLE);
        imgLeftBack.setVisibility(View.GONE);
        imgRightList.setVisibility(View.VISIBLE);
        imgRightClose.setVisibility(View.GONE);

        mapView.iv_refresh.setVisibility(View.VISIBLE);
        mapView.iv_location.setVisibility(View.VISIBLE);
        mapView.getIv_location().setVisibility(View.VISIBLE);
        mapView.getShadowLayoutLocation().setVisibility(View.VISIBLE);
        mapView.getIv_zoom_big().setVisibility(View.VISIBLE);
        mapView.getIv_zoom_small().setVisibility(View.VISIBLE);

        shadowChoiceLayout.setVisibility(View.VISIBLE);

        v_message.setVisibility(View.VISIBLE);

        //没有定位时以地图当前中心点为准
        LatLng mapCenterPoint = mapView.getLocation();
        if (mapCenterPoint == null) {
            mapCenterPoint = new LatLng(aMap.getCameraPosition().target.latitude,
                    aMap.getCameraPosition().target.longitude);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                mapCenterPoint, 12));
        mainTabActivity.searchTaskFragment.back("back_to_main");
    }

    /**
     * A non-null message marks the banner as new and shows its title and id; null clears the
     * new-message state and hides v_block.
     */
    public void notifyMessageBox(Message message) {
        if (message != null) {
            v_message.setHaveNewMessage(true);
            v_message.setMessageTitle(message.getMsgTitle(), message.getId());

        } else {
            v_message.setHaveNewMessage(false);
            v_block.setVisibility(View.GONE);
        }
    }

    private void initLoaction() {
        // One-element array so the anonymous listener can flip it: the first location refresh
        // passes false as useOldZoom, every later one passes true.
        final boolean[] useOldZoom = new boolean[]{false};
        // Subscribes the map view to the application-wide location source.
        mapView.registeLocationSubject(ConApplication.locationSubject);
        mapView.setClickLocationBtnListener(new GJMapView.OnLocationBtnClickListener() {
            @Override
            public void onLocationBtnClick() {
                // The location button delegates entirely to the controller's mapClickLogic.
                stationMainCtrl.mapClickLogic();
            }
        });
        mapView.setLocationRefreshListener(new GJMapView.LocationRefreshListener() {
            @Override
            public void locationRefresh(LatLng location) {
                //刷新完后加载数据，如果以前刷新过了 就不聚焦了
                if (aMap.getCameraPosition() == null) {
                    getData(location.longitude, location.latitude, false, useOldZoom[0]);
                } else {
                    getData(aMap.getCameraPosition().target.longitude, aMap
                            .getCameraPosition().target.latitude, true, useOldZoom[0]);
                }
                useOldZoom[0] = true;
            }
        });

        //检测如果移动幅度大于 500 米就刷新
        mapView.setCameraChangeListener(new GJMapView.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPositionOld, CameraPosition cameraPositionNew) {
                // Compares old and new camera targets; e.g. an 800 unit pan at zoom 14 starts a
                // refresh, but the same pan at zoom exactly 10 does not, since the zoom test is
                // strict.
                double distance = PublicUtil.getDistance(cameraPositionNew.target.longitude, cameraPositionNew.target
                                .latitude, cameraPositionOld.target.longitude,
                        cameraPositionOld.target.latitude);
                if (distance > 500.0 && cameraPositionNew.zoom > 10) {
                    //地图滑动距离超过500m才刷新
                    mapView.startRefresh();
                }
            }
        });

        // One-shot check 8 seconds after setup: if no fix has arrived, a toast asks the user to
        // press refresh.
        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView.getLocation() == null) {
                    CommonToast.showShortToast("定位失败,请点击刷新按钮重试");
                }
            }
        }, 8000);
    }


    /**
     * Skips everything, including the spinner, when the camera position is null; the spinner is
     * shown only while the fragment is visible.
     */
    private void queryAllTask() {

        if (aMap.getCameraPosition() != null) {
            if (isVisible()) {
                progressDialog.show();
            }
            getData(aMap.getCameraPosition().target.longitude, aMap
                    .getCameraPosition().target.latitude, true, true);
        }
    }

    public void getData(double pointX, double pointY, final boolean surround, final boolean useOldZoom) {
        // Latitude arrives as pointY, and anything below 15 degrees sends no request, including an
        // unset camera at (0,0). The spinner from queryAllTask is then dismissed.
        if (pointY < 15) {
            mapView.stopRefresh();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        // Request carries the point (longitude as pointX), isList 0, the user's adcode, the search
        // text and the filter's taskType and product; bus fans always send product 1.
        Map<String, String> params = CommonReqParams.getBaseParams();

        params.put("pointX", pointX + "");
        params.put("pointY", pointY + "");
        params.put("isList", "0");
        params.put("adcode", ConApplication.getUserInfo().adcode);
        params.put("keyName", tv_search.getText().toString() + "");
        if (conditionMapChoice != null) {
            params.put("taskType", conditionMapChoice.taskType + "");
            if (ConApplication.getUserInfo().isBusFans()) {
                params.put("product", "1");
            } else {
                params.put("product", conditionMapChoice.product + "");
            }
        }

        // Both callbacks stop the map refresh animation and close the spinner before anything
        // else.
        MainRequestManager.queryAllTask(params, new RequestCallBack<ResponseQueryAllTask>() {
            @Override
            public void successCallBack(ResponseQueryAllTask response) {
                mapView.stopRefresh();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On status "1" old markers are cleared, lines are added, then stations, each
                // stamped with stopTaskVersion 1 first.
                if (response.status.equals("1")) {
                    stationMainCtrl.mapView.clearMarker(true);
                    stationMainCtrl.addBuslineData(response.data.linelist);
                    if (response.data.stationlist != null) {
                        for (StopTask stopTask : response.data.stationlist) {
                            stopTask.stopTaskVersion = 1;
                        }
                    }
                    stationMainCtrl.addStationData(response.data.stationlist);
                    if (surround) {
                        // Task types 0 to 4 with product 2 pass false as the second argument to
                        // incouldAllMarker; every other filter passes true.
                        if (conditionMapChoice.taskType >= 0 && conditionMapChoice.taskType <=
                                4 && conditionMapChoice.product == 2) {
                            stationMainCtrl.incouldAllMarker(false, false, useOldZoom,
                                    conditionMapChoice);
                        } else {
                            //聚焦点集合缩放到一屏
                            stationMainCtrl.incouldAllMarker(false, true, useOldZoom,
                                    conditionMapChoice);
                        }


                    }

                    String brand = Build.BRAND;
                    String mobileModel = PublicUtil.getMobileModel();

                    // Delay before the reset is 200 ms by default, 150 ms for one brand/model pair
                    // and 1000 ms for another.
                    int duration = 200;
                    if ("Xiaomi".equals(brand) && "MI 5".equals(mobileModel)) {  //小米的需要特殊处理
                        duration = 150;
                    } else if ("Huawei_ALE-TL00".equals(brand) && "ALE-TL00".equals(mobileModel)) {
                        duration = 1000;
                    }
                    //延时后重置地图状态并调整刷新按钮和定位按钮的位置
                    Handler handler = new Handler();
                    // Reapplies the same reset as onResume after markers are drawn.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stationMainCtrl.mapClick(true, true);//点击点就变形
                            stationMainCtrl.makeRefreshAndLocationButtonMoveUp(-stationMainCtrl.getfRelativeLayoutY());
                        }
                    }, duration);

                } else {
                    // Any other status only shows the server message; the markers already on the
                    // map are left in place.
                    CommonToast.showShortToast(response.message);
                }
            }

            @Override
            public void failedCallBack(ResponseError error) {
                CommonToast.showShortToast(error.msg);
                mapView.stopRefresh();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoadDataByCondition(ConditionMapChoice conditionMapChoice) {
        // Returns early unless the dialog marked the params changed; the new filter is stored even
        // without a location fix, but a request is sent only once a fix exists.
        if (!conditionMapChoice.isParamsChanged) {
            return;
        }
        this.conditionMapChoice = conditionMapChoice;
        // 根据筛选条件更新站点与任务信息
        if (mapView.getLocation() == null) {
            return;
        }
        //定位不重置要重新筛选
        conditionMapChoice.status = 1;
        getData(aMap.getCameraPosition().target.longitude, aMap
                .getCameraPosition().target.latitude, true, false);
    }

    @Override
    public void messageHidden() {
        // Hides v_block together with the message banner.
        v_block.setVisibility(View.GONE);
    }

    @Override
    public void messageShow() {
        // Shows v_block together with the message banner.
        v_block.setVisibility(View.VISIBLE);
    }
}
