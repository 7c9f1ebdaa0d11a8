/*
 * Lets the user pick, or review and then change, a map location for the current stop board on an
 * AMap view. The board and task are read from preferences, and the board's remark is parsed into a
 * map. Once the map loads, a marker is pinned at the centre of the screen so the map pans beneath
 * it. An empty "location" entry starts pick mode at the user's current position. A "lat;lng" entry
 * starts a locked review mode at that point. The button label holds the mode: the modify label
 * unlocks the map, and the confirm label writes the camera target back into the remark, the
 * database and preferences, then closes.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.utils.SubwayStateUtil;
import com.sh.collectiondata.utils.UIUtils;
import com.sh.paipai.R;

import java.util.HashMap;

public class SubwayMapShotActivity extends Activity {

    private MapView mapView;


    private UiSettings uiSettings;
    private AMap aMap;

    private TextView tv_info;
    private Button btn_confirm;
    private TextView tv_name;
    private TextView tv_tag;
    /**
     * Loaded from preferences in onCreate; its keyName fills the header, and its remark is
     * rewritten and saved when the user confirms.
     */
    private StopBoard currentBoard;
    private StopTask stopTask;
    private Dialog leaveDialog;

    private ProgressDialog progressDialog;

    /**
     * The remark parsed into a map; its "location" entry holds "lat;lng" and is replaced on save
     * before the map is serialised back with Gson.
     */
    private HashMap remark_obj;
    /**
     * Pinned to fixed screen pixels at the map centre, so it stays put while the map moves and
     * always marks the camera target.
     */
    private Marker marker;
    /**
     * Counts finished camera moves. In pick mode it starts at 0, and a camera change enables the
     * confirm button only once it is at least 1. Review mode sets it to 1 directly.
     */
    private int is_move = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway_map_shot);
        mapView = (MapView) findViewById(R.id.map_view);
        // MapView must get onCreate with the saved state before initView calls getMap; the
        // lifecycle overrides below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);

        // Both are read before initData, which dereferences currentBoard straight away.
        currentBoard = StationPrefUtils.getCurrentBoard(getApplicationContext());
        stopTask = StationPrefUtils.getCurrentTask(getApplicationContext());
        initView();
        initData();
    }

    private void initView() {
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(clickListener);

        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);   //隐藏定位按钮
            uiSettings.setScaleControlsEnabled(true);       // 显示比例尺
            uiSettings.setCompassEnabled(false);            // 不显示指南针
            uiSettings.setRotateGesturesEnabled(false);    // 禁止旋转手势
            uiSettings.setTiltGesturesEnabled(false);      // 禁用倾斜手势

            // 设置logo位置
            uiSettings.setLogoPosition(1);
            aMap.setMyLocationEnabled(true);

            // 定位蓝点样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            aMap.setMyLocationStyle(myLocationStyle);


            UIUtils.AmapCustomInfoWindow(aMap, getLayoutInflater(), null);
        }

    }

    private void initData() {

        String startName;
        // A key starting with a letter is split into a tag and a name. The tag is two characters
        // when SecondIsLetterAndNumber holds, otherwise one. For a five-character key with a
        // two-character tag, the tag shows characters 0–1 and the name shows characters 2–4.
        if (PublicUtil.FirstIsLetter(currentBoard.keyName)) {
            if (PublicUtil.SecondIsLetterAndNumber(currentBoard.keyName)) {
                startName = currentBoard.keyName.substring(0, 2);
            } else {
                startName = currentBoard.keyName.substring(0, 1);
            }

            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(startName);
            tv_name.setText(currentBoard.keyName.substring(startName.length(), currentBoard.keyName.length()));
        } else {
            tv_tag.setVisibility(View.GONE);
            tv_name.setText(currentBoard.keyName);
        }

        tv_info.setVisibility(View.GONE);

        // The remark is expected to contain a location entry; an empty value means no point has
        // been chosen yet.
        remark_obj = PublicUtil.parserToMap(currentBoard.remark);

        final String location = remark_obj.get("location").toString();

        // Deferred until the map has loaded, so the centre marker is placed from the loaded map's
        // camera target and projection.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
                // Pick mode allows scrolling and keeps the button unclickable until the map has
                // moved. It centres on the user's current position, with currentY as latitude and
                // currentX as longitude.
                if (TextUtils.isEmpty(location)) {
                    btn_confirm.setText("确认选点");
                    btn_confirm.setClickable(false);
                    uiSettings.setScrollGesturesEnabled(true);
                    initMarker(ConApplication.getUserInfo().currentY, ConApplication.getUserInfo().currentX, false);
                } else {
                    // Review mode locks scrolling and zooming and makes the modify button
                    // clickable; a click on it unlocks the map again.
                    uiSettings.setZoomGesturesEnabled(false);
                    is_move = 1;
                    btn_confirm.setBackgroundColor(Color.parseColor("#418ffc"));
                    btn_confirm.setText("修改选点");
                    btn_confirm.setClickable(true);
                    // The format matches what clickListener writes: index 0 is latitude and index
                    // 1 is longitude.
                    String[] pointLoc = location.split(";");
                    uiSettings.setScrollGesturesEnabled(false);
                    initMarker(Double.parseDouble(pointLoc[0]), Double.parseDouble(pointLoc[1]), true);
                }

            }
        });



    }

    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        // The camera target's pixel is used, and anchor (0.5, 1) puts the bottom centre of the
        // icon on it, so the icon's tip marks the chosen point.
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);

        marker = aMap.addMarker(new MarkerOptions()
            .anchor(0.5f, 1f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
        );
        //设置Marker在屏幕上,不跟随地图移动
        marker.setPositionByPixels(screenPosition.x, screenPosition.y);
        // The same hint text is set as both object and title so the info window can show it.
        marker.setObject("比例尺放大到10m\n将光标拖动到正确位置");
        marker.setTitle("比例尺放大到10m\n将光标拖动到正确位置");
    }

    /**
     * top is latitude and left is longitude. isModify is captured by the listener below and fixes
     * its behaviour for the rest of the screen's life.
     */
    private void initMarker(final double top, final double left, final boolean isModify) {
        final LatLng point = new LatLng(top, left);
        if(isModify){
            // In review mode the camera move is posted to run 400 ms later rather than at once.
            // Both branches use zoom 18 and keep the current tilt and bearing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(point, 18,
                                    aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
                }
            }, 400);
        }else {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(point, 18,
                            aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (marker != null) {

                    // The hint is hidden while moving. Review mode stops here, so dragging never
                    // changes the button, whose label is switched only by a click.
                    marker.hideInfoWindow();

                    if (isModify) return;

                    // In pick mode, any camera change after the first finished move makes the
                    // confirm button active.
                    if (is_move >= 1) {
                        btn_confirm.setBackgroundColor(Color.parseColor("#418ffc"));
                        btn_confirm.setText("确认选点");
                        btn_confirm.setClickable(true);
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LogUtil.i("Amap_SDK", "cameraPosition = " + cameraPosition.target);
                is_move++;
                // Without a marker, the button state is reset to match the mode. With one, the
                // marker bounces and its hint is shown again.
                if (marker == null) {
                    if (isModify) {

                        btn_confirm.setBackgroundColor(Color.parseColor("#418ffc"));
                        btn_confirm.setText("修改选点");
                        btn_confirm.setClickable(true);
                        uiSettings.setZoomGesturesEnabled(true);
                    } else {
                        btn_confirm.setText("确认选点");
                        btn_confirm.setBackgroundColor(getResources().getColor(R.color.gray_bkg));
                        btn_confirm.setClickable(false);
                    }
                } else {
                    startJumpAnimation();
                    marker.showInfoWindow();
                }
            }
        });


    }

    /**
     * 屏幕中心marker 跳动
     */
    public void startJumpAnimation() {

        if (marker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = marker.getPosition();
            // The target is worked out in screen space: the point 20 dp above the marker's pixel
            // is converted back to LatLng, so the jump height stays constant on screen at any
            // zoom.
            Point point =  aMap.getProjection().toScreenLocation(latLng);
            point.y -= PublicUtil.dip2px(this,20);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // The output rises from 0 at input 0 (0.375 at 0.25) to 0.5 at 0.5, then falls back to
            // 0 at 1 (about 0.067 at 0.75). So the marker climbs half of the 20 dp offset, about
            // 10 dp, and returns to rest over 600 ms.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if(input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f)*(1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            marker.setAnimation(animation);
            //开始动画
            marker.startAnimation();

        } else {
            Log.e("ama","screenMarker is null");
        }



    }

    private void showLeaveDialog() {
        // The first button finishes the activity whether or not the dialog could be dismissed. The
        // second only dismisses it. The isFinishing checks avoid touching the dialog on a closing
        // activity.
        leaveDialog = CustomDialog.createCustomDialog(SubwayMapShotActivity.this, "当前编辑信息未保存，返回将不保存编辑信息，是否返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!SubwayMapShotActivity.this.isFinishing()) {
                    leaveDialog.dismiss();
                }

                finish();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SubwayMapShotActivity.this.isFinishing()) {
                    leaveDialog.dismiss();
                }
            }
        }, "取消", false, null);

        if (!SubwayMapShotActivity.this.isFinishing()) {
            leaveDialog.show();
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the modify label, a click only unlocks scroll and zoom and relabels the button
            // to confirm; nothing is saved.
            if (btn_confirm.getText().equals("修改选点")) {
                uiSettings.setScrollGesturesEnabled(true);
                CommonToast.showShortToast("可以在地图上选择出入口位置了");
                btn_confirm.setText("确认选点");
                marker.showInfoWindow();
                uiSettings.setZoomGesturesEnabled(true);
            } else {
                float zoom = aMap.getCameraPosition().zoom;
                // Saving needs a zoom above 17; otherwise only a toast is shown and nothing
                // changes.
                if (zoom > 17) {
                    showProgressDialog();
                    LatLng latLng = aMap.getCameraPosition().target;

                    // The value is written in the "lat;lng" form that initData splits when the
                    // screen is opened again.
                    remark_obj.put("location", "" + latLng.latitude + ";" + latLng.longitude);

                    Gson gson = new Gson();
                    String mapLoc = gson.toJson(remark_obj);

                    // The remark, the derived subway state, the database row and the stored
                    // current board are all updated on the UI thread before the screen closes.
                    currentBoard.remark = mapLoc;

                    SubwayStateUtil.dealSubwayExistState(currentBoard);

                    DBManager.updateStopBoard(currentBoard);

                    StationPrefUtils.putCurrentBoard(getApplicationContext(),currentBoard);

                    // The pooled task only posts back to the UI thread. There it cancels the
                    // progress dialog if it is still showing, and finish then runs in every case.
                    ExecutorsWork.pool.submit(new Runnable() {
                        @Override
                        public void run() {
                            SubwayMapShotActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.cancel();
                                        }
                                    }
                                    finish();
                                }
                            });

                        }
                    });

                } else {
                    CommonToast.showShortToast("请在比例尺为50m时添加位置");
                }

            }
        }
    };

    private void showProgressDialog() {
        // Created once and reused by later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在保存...");
        }

        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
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
    public void onBackPressed() {
        back();
    }

    public void back(View view) {
        back();
    }

    private void back() {
        // The leave dialog appears only while a pick can be saved, which means the button is
        // clickable and carries the confirm label. Otherwise the screen closes at once.
        if (btn_confirm.isClickable() && btn_confirm.getText().equals("确认选点")) {
            showLeaveDialog();
        } else {
            finish();
        }
    }
}
