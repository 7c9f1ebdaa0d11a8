/*
 * Shows bus-line tasks on a map and turns map and server events into LiveData for a fragment to
 * observe. Bus lines are drawn as start-point markers, and a click on a marker that carries a
 * Busline is published through goTaskLiveData. Requests for city lists, batches, line traces and
 * task grabs go through LogicRouter, and their results are posted to LiveData. initViewModel must
 * run first, because mapView and aMap are set only there. traceBusline saves the camera into
 * mCameraPosition before it asks for a trace, and mapClick with isAdd later moves the camera back
 * to that saved position.
 */
package com.sh.collectiondata.ui.fragment.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.deviceidlibrary.DeviceIdUtil;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.prinefen.router.logic.ILogicHandler;
import com.prinefen.router.logic.LogicResult;
import com.prinefen.router.logic.LogicRouter;
import com.sh.collectiondata.bean.Batch;
import com.sh.collectiondata.bean.BusTrace;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.City;
import com.sh.collectiondata.bean.IdName;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.respcontent.ContentCityData;
import com.sh.collectiondata.bean.response.ResponseQueryBatch;
import com.sh.collectiondata.bean.response.TraceResponse;
import com.sh.collectiondata.ui.widget.GJMapView;
import com.sh.collectiondata.utils.BusLineColorUtil;
import com.sh.collectiondata.utils.PrefUtils;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMapViewModel extends ViewModel {

    private final String TAG = "TaskMapViewModel";

    public GJMapView mapView;
    /**
     * Taken from mapView in initViewModel; every marker, polyline and camera call below goes
     * through it, so it is null until that method runs.
     */
    public AMap aMap;
    private Fragment fragment;

    /**
     * Lines whose start markers are on the map; only addBusLineMarker appends to it and only
     * clearMarkerVel empties it, while mapClick redraws its markers from it.
     */
    private List<Busline> buslineList = new ArrayList<>();;
    /**
     * Posted true 250 ms after a successful trace, right before drawTrace runs.
     */
    public MutableLiveData<Boolean> choseTaskLineLiveData = new MutableLiveData<>();
    /**
     * Copied into each line's colorType when mapClick redraws the markers; nothing in this class
     * changes it from 1.
     */
    private int buslinePosition = 1;
    /**
     * Receives "close" after every traceBusline response, whatever the outcome, so an observer
     * learns that the request has finished.
     */
    private MutableLiveData<String> dismissLiveData = new MutableLiveData<>();

    private MutableLiveData<List<City>> cityListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Batch>> batchListLiveData = new MutableLiveData<>();
    private MutableLiveData<BusLineTaskVO> robTaskLiveData = new MutableLiveData<>();
    private MutableLiveData<Busline> goTaskLiveData = new MutableLiveData<>();

    /**
     * Only markers whose object is a Busline publish anything: the start markers from
     * addBusLineMarker and mapClick, and the trace start marker from drawTrace; returning false
     * leaves the click unconsumed by this listener.
     */
    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Object object = marker.getObject();
            if (object instanceof Busline) {
                Busline busline = (Busline) object;

                goTaskLiveData.postValue(busline);

                mapView.setMoveMarker(true);
            }
            return false;
        }
    };

    //绑定地图并注册marker点击监听
    public void initViewModel(Fragment fragment, GJMapView mapView) {
        this.fragment = fragment;
        this.mapView = mapView;

        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(onMarkerClickListener);
        // The mapView move-marker flag starts false; choseTask, mapClick with isAdd and a Busline
        // marker click set it true, and a failed trace sets it back to false.
        mapView.setMoveMarker(false);
    }

    public MutableLiveData<Busline> getGoTaskLiveData() {
        return goTaskLiveData;
    }

    public MutableLiveData<List<City>> getCityListLiveData() {
        return cityListLiveData;
    }

    public LiveData<List<Batch>> getBatchListLiveData() {
        return batchListLiveData;
    }

    public LiveData<String> getDismissLiveData() {
        return dismissLiveData;
    }

    public MutableLiveData<BusLineTaskVO> getRobTaskLiveData() {
        return robTaskLiveData;
    }

    /**
     * Uses the preference cache when checkCacheCityList accepts it, otherwise asks the server with
     * no location; both paths post through setCityList.
     */
    public void getCityList() {
        if (checkCacheCityList()) {
            ContentCityData childCities = PrefUtils.getCityList();
            getCityListLiveData().postValue(setCityList(childCities));
        } else {
            queryCityList(null);
        }
    }

    /**
     * The cache is rejected when nothing is stored, when the user's adcode is empty, or when
     * AdCodeUtil finds the user's adcode and the cached adcode not in the same part.
     */
    public boolean checkCacheCityList() {

        ContentCityData data = PrefUtils.getCityList();

        if (data == null)
            return false;

        if (TextUtils.isEmpty(ConApplication.getUserInfo().adcode))
            return false;

        //若当前城市和缓存城市的编码相同，且缓存的城市列表信息不为空，则可使用缓存的城市列表信息数据
        if (!AdCodeUtil.isSamePart(ConApplication.getUserInfo().adcode, data.adcode)) {
            return false;
        }
        return true;
    }

    //服务端查询城市列表
    public void queryCityList(LatLng latLng) {
        Map<String, Object> map = new HashMap<>();
        map.put("latLng", latLng);
        LogicRouter.asynExecute("查询城市列表", map, new ILogicHandler() {
            @Override
            public void onResponse(@NonNull LogicResult result) {
                // Only a code of 4 posts a list; any other result leaves cityListLiveData
                // unchanged and shows nothing.
                if (result.code == 4) {
                    ContentCityData cityData = (ContentCityData) result.data;
                    getCityListLiveData().postValue(setCityList(cityData));
                }
            }
        });
    }

    public void queryBatch() {
        HashMap<String, String> params = (HashMap<String, String>) CommonReqParams.getBaseParams();
        EnterpriseDTO enterpriseDTO = ConApplication.getUserInfo();
        // The user name and adcode are added only when user info exists; otherwise just the base
        // params are sent.
        if (enterpriseDTO != null) {
            params.put("userName", enterpriseDTO.getUserName());
            params.put("adcode", enterpriseDTO.adcode);
        }
        LogicRouter.asynExecute("批次任务查询", params, new ILogicHandler() {
            @Override
            public void onResponse(@NonNull LogicResult result) {

                // The location is redrawn on every response, before the result code is checked.
                mapView.drawLocation();

                if (4 == result.code) {
                    ResponseQueryBatch responseQueryBatch = (ResponseQueryBatch) result.data;
                    // A status of "1" posts the batch list, and any other status shows the
                    // response message as a toast.
                    if (responseQueryBatch.status.equals("1")) {
                        batchListLiveData.postValue(responseQueryBatch.data.list);
                        Log.d(TAG, "success===" + result.data.toString());
                    } else {
                        KxToast.showShort(responseQueryBatch.message);
                    }
                } else {
                    // Any code other than 4 is read as a ResponseError carried in result.data.
                    ResponseError error = (ResponseError) result.data;
                    Log.d(TAG, "error===" + error.msg);
                    KxToast.showShort(((ResponseError) result.data).msg);
                }

            }
        });
    }

    //选择任务
    public void choseTask() {
        // With both flags false, mapClick changes nothing, so the only effect here is setting the
        // move flag to true.
        mapClick(false, false);
        mapView.setMoveMarker(true);
    }

    //地图点击事件，重新添加线路marker
    public void mapClick(boolean isIcon, boolean isAdd) {
        // isIcon only clears the move flag. isAdd clears the markers, redraws the location and one
        // marker per line in buslineList with its batch icon, then restores mCameraPosition.
        if (isIcon) {
            mapView.setMoveMarker(false);
        }
        if (isAdd) {
            mapView.clearMarker(false);
            mapView.drawLocation();
            //将线路起点marker加载显示在地图上
            if (buslineList != null) {
                for (Busline busline : buslineList) {
                    busline.colorType = buslinePosition;
                    Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(busline.startY, busline.startX))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(BusLineColorUtil.getBusLineColorUtil(ConApplication.context).getBatchResource(busline.batchSeq)))
                    );
                    // Tagging the marker with its line is what lets onMarkerClickListener publish
                    // it.
                    marker.setObject(busline);
                }
            }

            //地图视角恢复到选择线路前保存的相机位置
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            mapView.setMoveMarker(true);
        }
    }

    //清除buslineList数据，地图上的marker
    public void clearMarkerVel(){
        // Clearing the list before the markers keeps a later mapClick from redrawing the removed
        // lines.
        buslineList.clear();
        mapView.clearMarker(false);
        mapView.drawLocation();
    }

    public List<IdName> getSortList() {
        // Each call builds five new options with ids 0 to 4 and selects the first, so no selection
        // carries over between calls.
        List<IdName> sortList = new ArrayList<>();
        sortList.add(new IdName(0, "默认排序", 4));
        sortList.add(new IdName(1, "距离排序", 4));
        sortList.add(new IdName(2, "价格排序", 4));
        sortList.add(new IdName(3, "时间排序", 4));
        sortList.add(new IdName(4, "站数排序", 4));
        sortList.get(0).isSelect = true;

        return sortList;
    }

    //抢任务
    public void robTask(Busline busline) {

        Map<String, Object> map = new HashMap<>();
        map.put("busline", busline);

        LogicRouter.asynExecute("抢公交任务", map, new ILogicHandler() {
            @Override
            public void onResponse(@NonNull LogicResult result) {
                // On code 4 the BusLineTaskVO is posted. Otherwise null is posted so observers see
                // the failure, and the string form of result.data is toasted from a runnable
                // posted to mapView.
                if (result.code == 4) {
                    BusLineTaskVO data = (BusLineTaskVO) result.data;
                    Log.d("TaskDataCtrl", "onGrabTask: ........");
                    robTaskLiveData.postValue(data);
                } else {
                    robTaskLiveData.postValue(null);
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonToast.showShortToast(result.data + "");
                        }
                    });
                }

            }
        });

    }

    //选择公交线路任务
    public void traceBusline(Busline busline) {
        HashMap<String, String> params = (HashMap<String, String>) CommonReqParams.getBaseParams();
        //公交线路id
        params.put("id", busline.buslineId);

        // The camera is saved before the request so that mapClick can return to this view after
        // the trace has replaced the line markers.
        mCameraPosition = aMap.getCameraPosition();

        LogicRouter.asynExecute("选择公交线路", params, new ILogicHandler() {
            @Override
            public void onResponse(@NonNull LogicResult result) {
                if (4 == result.code) {
                    TraceResponse traceResponse = (TraceResponse) result.data;
                    if (traceResponse.status.equals("1")) {
                        //返回成功
                        responseTraceSuccess(traceResponse, busline);
                    } else {
                        KxToast.showShort(traceResponse.message);
                    }
                } else {
                    ResponseError error = (ResponseError) result.data;
                    traceResopnseError(error);
                }
                // Runs after the success, status-error and error branches alike.
                dismissLiveData.postValue("close");
            }
        });
    }

    //选择线路后，展示轨迹
    public void responseTraceSuccess(final TraceResponse traceResponse, final Busline busline) {
        // traceBusline calls this only with status "1", so the else branch matters only for other
        // callers. new Handler() binds to the calling thread's Looper, so the caller's thread must
        // have one.
        if (traceResponse.status.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    choseTaskLineLiveData.postValue(true);
                    drawTrace(traceResponse.data.list, busline);
                }
            }, 250);
        } else {
            mapView.setMoveMarker(false);
            KxToast.showShort(traceResponse.message);
        }
    }

    /**
     * The error's contents are not shown: the move flag is cleared and a fixed retry message is
     * toasted.
     */
    public void traceResopnseError(ResponseError error) {
        mapView.setMoveMarker(false);
        KxToast.showShort("获取轨迹失败，请重试");
    }

    //地图轨迹绘制
    public void drawTrace(List<BusTrace> traces, Busline busline) {
        // Markers are cleared with true. With no trace points, only the line's start marker is
        // shown and the camera moves to it. Otherwise the camera is fitted to the trace, and start
        // and end markers at z 8 are drawn above the polyline at z 5.
        if (busline == null) return;

        mapView.clearMarker(true);

        //没有轨迹时，只在线路起点显示marker
        if (traces == null || traces.size() == 0) {
            if (busline != null) {
                LatLng latLng = new LatLng(busline.startY, busline.startX);
                aMap.addMarker(new MarkerOptions().position(latLng).draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_line_normal)));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 100));
            }
            return;
        }

        Iterable<LatLng> latLngs = createLatLonList(traces);
        //设置起点和终点
        if (traces != null && traces.size() > 0) {
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(traces.get(0).y, traces.get(0).x))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point)).zIndex(8));
            // The start marker carries the line, so clicking it publishes the line to
            // goTaskLiveData again.
            marker.setObject(busline);
            aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(traces.get(traces.size() - 1).y, traces.get(traces.size() - 1).x))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)).zIndex(8));
        }

        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.setDottedLine(false);//是否是虚线显示
        // Width is 15 dp converted to pixels for the current screen density.
        lineOptions.width(PublicUtil.dip2px(ConApplication.getContext(), 15));//线条宽度
        lineOptions.addAll(latLngs);//设置线的坐标点集合信息
        lineOptions.visible(true).setUseTexture(true);//显示轨迹线
        lineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_tip_white));//设置线的纹理
        lineOptions.zIndex(5);//设置线的绘制层级

        aMap.addPolyline(lineOptions);

    }

    //地图上marker的创建
    public void addBusLineMarker(List<Busline> buslineList) {
        // A line is skipped when its start x or y is zero: startY 0 with startX 121.4 is skipped.
        // Each kept line gets a z 4 marker tagged with the line and is appended to buslineList, so
        // repeated calls add up.
        for (Busline busline : buslineList) {
            if (busline.startY == 0 || busline.startY == 0.0 || busline.startX == 0 || busline.startX == 0.0)
                continue;
            Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(busline.startY, busline.startX)).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(BusLineColorUtil.getBusLineColorUtil(ConApplication.context).getBatchResource(busline.batchSeq))).zIndex(4)
            );
            marker.setObject(busline);
            this.buslineList.add(busline);
        }

        List<LatLng> latLngs = new ArrayList<>();
        // The points collected are every stored start point plus mapView.location when it is
        // known.
        for (Busline busline : this.buslineList) {
            latLngs.add(new LatLng(busline.startY, busline.startX));
        }
        if (mapView.location != null){
            latLngs.add(mapView.location);
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
    }

    /**
     * Besides turning the traces into points, it moves the camera to fit all of them with a
     * padding of 100; drawTrace calls it only with a non-empty list.
     */
    private Iterable<LatLng> createLatLonList(final List<BusTrace> traces) {
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (BusTrace busline : traces) {
            LatLng latLng = new LatLng(busline.y, busline.x);
            latLngs.add(latLng);
            builder.include(latLng);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        return latLngs;
    }

    /**
     * Null until traceBusline first runs; mapClick with isAdd reads it.
     */
    public CameraPosition mCameraPosition;//选择线路前的相机

    /**
     * The first entry is the parent area, named by county or else by province, and it is always
     * selected. Each child is named by county, then city, then province, then "未知"; a child with
     * an empty county and the city 杭州 becomes 杭州.
     */
    public ArrayList<City> setCityList(ContentCityData cityData) {
        ArrayList<City> cityList = new ArrayList<>();
        cityList.clear();

        City parentCity = new City();
        parentCity.name = cityData.county;
        if (TextUtils.isEmpty(parentCity.name)) parentCity.name = cityData.province;
        parentCity.adcode = cityData.adcode;
        cityList.add(parentCity);

        List<ContentCityData> list = cityData.child;
        if (list == null) {
            cityList.get(0).isSelect = true;
            return cityList;
        } else {
            for (ContentCityData data : list) {
                City city = new City();
                city.adcode = data.adcode;
                city.name = data.county;
                if (TextUtils.isEmpty(city.name)) city.name = data.city;
                if (TextUtils.isEmpty(city.name))
                    city.name = TextUtils.isEmpty(data.province) ? "未知" : data.province;

                cityList.add(city);
            }
        }
        cityList.get(0).isSelect = true;
        return cityList;
    }

    public String getDeviceInfo(){

        // Reads the id through the application context, not the fragment's.
        String deviceId = DeviceIdUtil.getDeviceId(ConApplication.getContext());

        return deviceId;
    }


}
