/*
 * Drives the map screen of a task-collection fragment: it puts station-task and bus-line markers
 * on an AMap, reacts to marker and map taps, and shows a bottom panel for the tapped item. Tapping
 * a plain station marker highlights it. Tapping a cluster station (pId > 0 with sub tasks) swaps
 * nearby markers for its sub tasks inside a circle. Tapping a bus line fetches its trace and draws
 * it as a polyline. mapClick undoes these overlays and redraws every marker from stationList and
 * buslineList. When a bottom-panel wrapper reports a save, the item leaves its list and a detail
 * activity starts.
 */
package com.sh.collectiondata.ui.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.BusTrace;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.ConditionMapChoice;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.bean.respcontent.BusLineTaskVO;
import com.sh.collectiondata.bean.response.TraceResponse;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.busline.BusLineActivity;
import com.sh.collectiondata.ui.activity.task.SubwayTaskInfoActivity;
import com.sh.collectiondata.ui.widget.GJMapView;
import com.sh.collectiondata.ui.widget.TaskInfoBottom;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.wrapper.BuslineWrapper;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.collectiondata.wrapper.SubwayWrapper;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainCtrl {

	private Fragment fragment;
	public GJMapView mapView;
	private TaskInfoBottom taskInfoBottom;
	private AMap aMap;
	/**
	 * The single non-cluster station marker currently shown in red; mapClick gives it back the
	 * icon chosen from its StopTask and clears this field.
	 */
	private Marker markerClick;
	private Polyline polyline;
	private Marker markerLine;
	/**
	 * Saved on every marker tap before the map changes, so a full reset in mapClick can move the
	 * camera back to this view.
	 */
	private CameraPosition cameraPosition;

	private ProgressDialog loadingDialog;
	
	/**
	 * Drawn around an expanded cluster; while it, polyline or markerLine is non-null, mapClick
	 * knows there is an overlay to undo.
	 */
	private Circle circle;
	/**
	 * Holds the caller's list itself, not a copy; removals after a save and clear() on empty input
	 * act on that list.
	 */
	private List<Busline> buslineList;
	private List<StopTask> stationList;
	/**
	 * Offset passed to makeRefreshAndLocationButtonMoveUp: -150 lifts the map controls when the
	 * panel shows, and its negation (+150) restores them.
	 */
	private float fRelativeLayoutY=-(150f);
	/**
	 * Original Y of the location, refresh and scale controls, captured on the first move; index 0
	 * still at or below zero means not yet captured.
	 */
	private float originY[] = new float[3];
	/**
	 * Registers the three save callbacks on the bottom panel and the click listeners on the map,
	 * so all later behaviour flows from those events.
	 */
	public MainCtrl(Fragment fragment, GJMapView mapView, TaskInfoBottom taskInfoBottom) {
		this.fragment=fragment;
		this.mapView=mapView;
		this.taskInfoBottom=taskInfoBottom;
		this.taskInfoBottom.setBuslineWrapperInterface(buslineWrapperInterface);
		this.taskInfoBottom.setStationWrapperInterface(stationWrapperInterface);
		this.taskInfoBottom.setSubwayWrapperInterface(subwayWrapperInterface);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(mapClickListener);
		aMap.setOnMarkerClickListener(markerClickListener);
	}

	//=============================================接口实现和监听事件实现==============================
	private BuslineWrapper.BuslineWrapperInterface buslineWrapperInterface = new BuslineWrapper.BuslineWrapperInterface() {
		@Override
		public void saveSuccess(BusLineTaskVO busLineTaskVO) {
			for(Busline busline : buslineList){
				if(busline.buslineId.equals(busLineTaskVO.lineId)){
					buslineList.remove(busline);
					break;
				}
			}
			mapClick(true, true);
			//进入任务目录
			Intent intent = new Intent(fragment.getActivity(), BusLineActivity.class);
			intent.putExtra("myId", busLineTaskVO.taskMyId);
			fragment.getActivity().startActivity(intent);
		}
	};
	
	private StationWrapper.StationWrapperInterface stationWrapperInterface = new StationWrapper.StationWrapperInterface() {
		@Override
		public void saveSuccess(StopTask stopTask) {
			if(stopTask.pId >=0){
				for(StopTask temp : stationList){
					if(temp.pId > 0 && temp.pId==stopTask.pId){
						stationList.remove(temp);
						break;
					}
				}
				mapClick(true, true);
			}
			// Before launching, the task is flagged as not on its first photo, positioning is
			// started and the task is stored as the current task.
			StationPrefUtils.setStationTaskIsNotFirstPhoto(ConApplication.getContext(),ConApplication.getUserInfo(),stopTask.taskStationId, true);
			MLocationManager.getInstance(ConApplication.getContext()).startPositioning(false, false);
			StationPrefUtils.putCurrentTask(ConApplication.getContext(),stopTask);
			Intent intent;
			// Version 0 opens StopTaskInfoActivityNew and any other version opens
			// PointTaskInfoActivity; both receive the task under "busStationData" with
			// activityCode 0.
			if(stopTask.stopTaskVersion == 0){
				intent = new Intent(fragment.getActivity(), StopTaskInfoActivityNew.class);
			} else {
 				intent = new Intent(fragment.getActivity(), PointTaskInfoActivity.class);
			}
			GrabBusStationOrSubwayData data = new GrabBusStationOrSubwayData();
			data.stopTask = stopTask;
			data.activityCode = 0;
			intent.putExtra("busStationData", data);
			fragment.getActivity().startActivity(intent);
		}
	};
	
	private SubwayWrapper.SubwayWrapperInterface subwayWrapperInterface = new SubwayWrapper.SubwayWrapperInterface() {
		@Override
		public void saveSuccess(StopTask stopTask) {
			if(stopTask.pId <=0)
			{
				for(StopTask temp : stationList){
					if(temp.taskStationId == stopTask.taskStationId){
						stationList.remove(temp);
						break;
					}
				}
				mapClick(true, true);
			}
			
			StationPrefUtils.putCurrentTask(fragment.getActivity().getApplicationContext(), stopTask);
			Intent intent = new Intent(fragment.getActivity(), SubwayTaskInfoActivity.class);
			GrabBusStationOrSubwayData data = new GrabBusStationOrSubwayData();
			data.stopTask = stopTask;
			intent.putExtra("subwayData", data);
			fragment.getActivity().startActivity(intent);
		}
	};
	
	private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			final Object o=marker.getObject();
			boolean isStation;
			if(o instanceof StopTask){
				final StopTask st = (StopTask)o;
				// A cluster-style task (pId > 0) with no sub tasks is ignored before any state
				// changes.
				if(st.pId>0&&(st.subList==null||st.subList.size()<=0))
					return false;
				isStation = true;
			}else{
				isStation = false;
			}
			cameraPosition=aMap.getCameraPosition();
			// Saves the camera first, then resets only the red marker, circle and polyline.
			// fromClick false keeps the panel, and isRemoveMakerLine false skips the marker
			// redraw.
			mapClick(false,false);
			if(isStation){
				final StopTask st = (StopTask)o;
				if(st.pId>0){
					// Expands a cluster. The tapped marker and every on-screen station within
					// radiusCircle of the cluster centre are removed, along with any bus line
					// whose start lies in that radius. Sub-task markers and a translucent circle
					// then replace them.
					marker.remove();
					int radiusCircle  = CollectionDataPublicUtil.getRadiusCircle(st);
					List<Marker> markers = aMap.getMapScreenMarkers();
					for(Marker temp : markers){
						Object object = temp.getObject();
						if(object instanceof StopTask){
							if(PublicUtil.getDistance(((StopTask)object).x, ((StopTask)object).y, st.centerX, st.centerY)<=radiusCircle)
								temp.remove();
						}else if(object instanceof Busline){
							Busline b=(Busline)temp.getObject();
							if(PublicUtil.getDistance(b.startX, b.startY, st.centerX, st.centerY)<=radiusCircle)
								temp.remove();
						}
					}
					if(st.subList!=null&&st.subList.size()>0){
						for(StopTask temp : st.subList){
							Marker marker1 = aMap.addMarker(new MarkerOptions().position(new LatLng(temp.y, temp.x)).draggable(true).icon(BitmapDescriptorFactory.fromResource(getTaskResource(temp))));
							marker1.setObject(temp);
						}
						circle = aMap.addCircle(new CircleOptions()
								.center(new LatLng(st.centerY, st.centerX))
								.radius(radiusCircle)
								.strokeColor(Color.argb(122, 0, 122, 255))
								.fillColor(Color.argb(20, 0, 122, 255))
								.strokeWidth(1));
						// The bounds move sets a zoom fitting st.radius with 200 px padding. The
						// delayed move 200 ms later centres on the cluster while keeping whatever
						// zoom that fit produced.
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(PublicUtil.getBounds(new LatLng(st.centerY, st.centerX), st.radius), 200));
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(st.centerY, st.centerX) , aMap.getCameraPosition().zoom));
							}
						}, 200);
						mapView.setMoveMarker(true);
						taskInfoBottom.showBottom(st);
						makeRefreshAndLocationButtonMoveUp(fRelativeLayoutY);
					}
				}else{
					// A plain station is remembered for mapClick, turned red and centred with the
					// current zoom, tilt and bearing unchanged.
					markerClick = marker;
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_red));
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(st.y, st.x), aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
					mapView.setMoveMarker(true);
					taskInfoBottom.showBottom(st);
					makeRefreshAndLocationButtonMoveUp(fRelativeLayoutY);
				}
			}else if(o instanceof Busline){
				final Busline b = (Busline)o;
				// For a bus line the controls move up now, but the panel only appears once
				// drawTrace runs after the trace request.
				mapView.setMoveMarker(true);
				makeRefreshAndLocationButtonMoveUp(fRelativeLayoutY);
				getTrace(b);
			}
			return false;
		}
	};

	private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latlng) {
			mapClickLogic();
		}
	};
	//=======================================监听事件实现===============================================================
	public void mapClickLogic() {
		// Resets everything, then passes +150 so the controls return to their captured positions.
		mapClick(true, true);
		makeRefreshAndLocationButtonMoveUp(-fRelativeLayoutY);
	}
	
	//=======================================具体方法===============================================================
	/**
	 * 移动定位、刷新和比例尺控件
	 * @param distance 小于0时上移该偏移量，大于0时恢复原位置
	 */
	public void makeRefreshAndLocationButtonMoveUp(float distance) {
		mapView.shadowLocationRefresh.setVisibility(View.VISIBLE);
		if(originY[0]<=0){
			originY[0] = mapView.shadowLayoutLocation.getY();
			originY[1] = mapView.shadowLocationRefresh.getY();
			originY[2] = mapView.shadowScale.getY();
		}
		if(distance < 0){
			mapView.shadowLayoutLocation.setY(originY[0]+distance);
			mapView.shadowLocationRefresh.setY(originY[1]+distance);
			mapView.shadowScale.setY(originY[2]+distance);
		}else if(distance > 0){
			mapView.shadowLayoutLocation.setY(originY[0]);
			mapView.shadowLocationRefresh.setY(originY[1]);
			mapView.shadowScale.setY(originY[2]);
		}
	}

	/**
	 * 添加站点信息
	 */
	public void addStationData(List<StopTask> stationList) {
		if(stationList != null && stationList.size()>0){
			if(taskInfoBottom.getVisibility() == View.VISIBLE){
				taskInfoBottom.setVisibility(View.GONE);
			}
			this.stationList = stationList;
			for (StopTask temp : stationList) {
				Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(temp.y, temp.x)).draggable(true).icon(BitmapDescriptorFactory.fromResource(getTaskResource(temp))));
				marker.setObject(temp);
			}
		}else{
			if(this.stationList!=null){
				this.stationList.clear();
			}
		}
	}

	/**
	 * 添加公交线
	 */
	public void addBuslineData(List<Busline> buslineList) {
		if(buslineList!=null&&buslineList.size()>0){
			if(taskInfoBottom.getVisibility()==View.VISIBLE)
				taskInfoBottom.setVisibility(View.GONE);
			this.buslineList = buslineList;
			for(Busline b : buslineList){
				Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(b.startY, b.startX)).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_line_normal)).zIndex(4));
				marker.setObject(b);
			}
		}else{
			if(this.buslineList!=null){
				this.buslineList.clear();
			}
		}
	}
	
	/**
	 * 将所有的mark显示在地图上，并且居中显示
	 * @param isSpecial 如果只查询出一条数据，地图是否需要聚焦到此条数据
	 * @param includeLines  是否包括公交线的坐标点
	 * @param keepZoom 是否保留原始的zoom值
	 */
	public void incouldAllMarker(boolean isSpecial, boolean includeLines, boolean keepZoom, ConditionMapChoice choice) {
		if(!(buslineList!=null&&buslineList.size()!=0) && !(stationList!=null&&stationList.size()!=0))
			return;
		double lon = 0, lat = 0;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		ArrayList<LatLng> trace=new ArrayList<LatLng>();
		if(buslineList !=null && !(choice != null && choice.product==2)){
			int j = 0;
			for(Busline temp : buslineList){
				if(buslineList.size()==1){
					trace.add(new LatLng(temp.startY-0.1, temp.startX-0.1));
					trace.add(new LatLng(temp.startY-0.1, temp.startX+0.1));
					trace.add(new LatLng(temp.startY+0.1, temp.startX-0.1));
					trace.add(new LatLng(temp.startY+0.1, temp.startX+0.1));
				}else{
					trace.add(new LatLng(temp.startY, temp.startX));
				}
				if(j == 0){
					lon  = temp.startX;
					lat = temp.startY;
				}
				j++;
			}
		}
		if(stationList !=null){
			int i = 0;
			for (StopTask temp : stationList) {
				if(stationList.size()==1){
					builder.include(new LatLng(temp.y-0.1, temp.x-0.1));
					builder.include(new LatLng(temp.y-0.1, temp.x+0.1));
					builder.include(new LatLng(temp.y+0.1, temp.x-0.1));
					builder.include(new LatLng(temp.y+0.1, temp.x+0.1));
				}else{
					builder.include(new LatLng(temp.y, temp.x));
				}
				if(i == 0){
					lon  = temp.x;
					lat = temp.y;
				}
				i++;
			}
		}
		// True exactly when the builder received at least one point, so the bounds camera moves
		// below run only with something to fit.
		boolean hasPoints = (stationList!=null&&stationList.size()!=0) || (includeLines&&trace.size()>0);
		mapView.setMoveMarker(true);
		if(includeLines){
			for(LatLng l:trace){
				builder.include(l);
			}
		}
		float tempZoom = aMap.getCameraPosition().zoom;
		// Product 2 with five or fewer stations gets 400 px padding; every other case gets 100 px.
		if (hasPoints && choice != null && choice.product == 2 && stationList != null && stationList.size() <= 5){
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 400));
		} else if (hasPoints) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		}
		// Re-applies the zoom read before fitting, keeping only the fitted centre.
		if(keepZoom){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target , tempZoom));
		}
		// Zooms to level 19 on the first item when isSpecial is set, or when exactly one station
		// exists and choice has a non-zero taskType.
		if(isSpecial || (stationList!=null&&stationList.size()==1&&(choice!=null&&choice.taskType!=0)))
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon) , 19));
		// Marker moving stays enabled during these camera changes and is switched off 700 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mapView.setMoveMarker(false);
			}
		}, 700);
	}

	/**
	 * 恢复地图界面地图点击之前状态
	 */
	public void mapClick(boolean fromClick,boolean isRemoveMakerLine) {
		if(fromClick&&taskInfoBottom.getVisibility()==View.VISIBLE){
			taskInfoBottom.setVisibility(View.GONE);
			mapView.setMoveMarker(false);
		}
		if(markerClick!=null){
			markerClick.setIcon(BitmapDescriptorFactory.fromResource(getTaskResource((StopTask) markerClick.getObject())));
			markerClick=null;
		}
		if(circle != null || polyline != null || markerLine != null){
			if(circle != null){
				circle.remove();
				circle = null;
			}
			if(polyline !=null){
				polyline.remove();
				polyline=null;
			}
			markerLine=null;
			if(isRemoveMakerLine){
				mapView.clearMarker(false);
				mapView.drawLocation();
				if(stationList!=null){
					for (StopTask temp : stationList) {
						Marker marker =aMap.addMarker(new MarkerOptions().position(new LatLng(temp.y, temp.x)).draggable(true).icon(BitmapDescriptorFactory.fromResource(getTaskResource(temp))));
						marker.setObject(temp);
					}
				}
				if(buslineList!=null){
					for (Busline busline : buslineList) {
						Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(busline.startY, busline.startX)).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_line_normal)));
						marker.setObject(busline);
					}
				}
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				mapView.setMoveMarker(true);
			}
		}

	}

	/**
	 * 根据情况返回对应图标资源
	 */
	private int getTaskResource(StopTask stopTask) {
		int resource;
		if(!stopTask.isVisble){
			resource = R.drawable.invisible;
		}else {
			if(stopTask.taskType == 1 || 
					stopTask.taskType == 2 || 
					stopTask.taskType == 3 || 
					stopTask.taskType == 4) {
				resource = R.drawable.location_marker_normal;
			} else if(stopTask.taskType == 8) {
				resource = R.drawable.location_marker_pkg;
			} else {
				resource = R.drawable.location_marker_normal;
			}
		}
		return resource;
	}
	
	

	/**
	 * Shows the loading dialog and requests the trace with the base parameters plus the line id.
	 * Status "1" draws the trace after 250 ms. Any other status or a failure shows a toast and
	 * turns marker moving off.
	 */
	private void getTrace(final Busline busline) {
		showLoadingDialog();
        Map<String, String> params = CommonReqParams.getBaseParams();
        params.put("id",busline.buslineId);
        MainRequestManager.getTrace(params,new RequestCallBack<TraceResponse>() {

			@Override
			public void successCallBack(final TraceResponse response) {
				// The dialog is dismissed only while the activity is not finishing.
				if(!fragment.getActivity().isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(response.status.equals("1")){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							drawTrace(response.data.list, busline);
						}
					}, 250);
				}else{
					mapView.setMoveMarker(false);
					CommonToast.showShortToast(response.message);
				}
			}

			@Override
			public void failedCallBack(ResponseError e) {
				if(!fragment.getActivity().isFinishing()&&loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				mapView.setMoveMarker(false);
				CommonToast.showShortToast("获取轨迹失败，请重试");
			}
		});
    }
	
	/**
	 * A null line does nothing. With no trace points, only the start marker is drawn and kept in
	 * markerLine. Otherwise the start and end markers sit at zIndex 8 above a 15 dp textured
	 * polyline at zIndex 5, and createLatLonList fits the camera. Either case shows the panel for
	 * the line.
	 */
	public void drawTrace(List<BusTrace> list, Busline busline) {
		if(busline == null)
			return ;
		mapView.clearMarker(true);
		if(list == null || list.size() == 0){
			if(busline != null){
				LatLng latLng = new LatLng(busline.startY, busline.startX);
				markerLine = aMap.addMarker(new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_line_normal)));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 100));
			}
		} else {
			Iterable<LatLng> displayLayers = createLatLonList(list);
			if(list != null && list.size() > 0) {
				aMap.addMarker(new MarkerOptions().position(new LatLng(list.get(0).y, list.get(0).x)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point)).zIndex(8));
				aMap.addMarker(new MarkerOptions().position(new LatLng(list.get(list.size() - 1).y, list.get(list.size() - 1).x)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)).zIndex(8));
			}
			PolylineOptions po = new PolylineOptions();
			po.width(PublicUtil.dip2px(ConApplication.getContext(), 15));
			po.addAll(displayLayers);
			po.visible(true).setUseTexture(true);
			po.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_tip_white));
			po.zIndex(5);
			polyline = aMap.addPolyline(po);
		}
		taskInfoBottom.showBottom(busline);
	}
	
	/**
	 * Created once and reused; it cannot be cancelled and is shown only when the activity is not
	 * finishing and the dialog is not already up.
	 */
	private void showLoadingDialog() {
		if(loadingDialog==null){
			loadingDialog = new ProgressDialog(fragment.getActivity());
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("请稍等");
		}
		if(!fragment.getActivity().isFinishing()&&!loadingDialog.isShowing())
			loadingDialog.show();
	}

	/**
	 * Maps each point's y to latitude and x to longitude. It also moves the camera to fit the
	 * points with 100 px padding, so callers pass a non-empty list.
	 */
	private Iterable<LatLng> createLatLonList(List<BusTrace> list) {
		List<LatLng> latlnglist = new ArrayList<LatLng>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (BusTrace busTrace : list) {
			LatLng gp = new LatLng(busTrace.y, busTrace.x);
			latlnglist.add(gp);
			builder.include(gp);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		return latlnglist;
	}
	
	
	/**
	 * Returns the -150 lift offset that callers pass to makeRefreshAndLocationButtonMoveUp.
	 */
	public float getfRelativeLayoutY() {
		return fRelativeLayoutY;
	}
}
