/*
 * Shows the current task, read from StationPrefUtils, on an AMap map. A single task gets one
 * marker with a navigation info window, and the camera is zoomed in on it. A package task, or a
 * task of type 8, gets a coverage circle and one marker per subtask, and the camera is framed to
 * the circle. Marker placement waits for onMapLoaded, because framing the circle needs the map's
 * projection and scale. When TaskInfoBottom reports a save, stationWrapperInterface stores the
 * task and opens a task info screen chosen by the task's version.
 */
package com.sh.collectiondata.ui.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.GrabBusStationOrSubwayData;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.activity.PointTaskInfoActivity;
import com.sh.collectiondata.ui.activity.StopTaskInfoActivityNew;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.collectiondata.ui.widget.TaskInfoBottom;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.collectiondata.wrapper.StationWrapper;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

public class LookTaskMapActivity extends NewBaseActivity implements LocationSource,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Read from saved state first, then from the intent extra "activity_code" when the saved value
	 * is absent or 0.
	 */
	private int activity_code;
	/**
	 * The task loaded from preferences in onCreate; the marker, info window and circle code all
	 * read it later.
	 */
	private StopTask task;
	private TaskInfoBottom taskInfoBottom;
	private ImageView iv_back;
	private TextView tv_title;
	/**
	 * Name of the opening page; marker clicks skip the bottom panel when it is
	 * "CoordinatorFragment".
	 */
	private String prePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_task_map);
		if (null != savedInstanceState) {
			activity_code = savedInstanceState.getInt("activity_code", 0);
		}
		if (activity_code == 0) {
			activity_code = getIntent().getIntExtra("activity_code", 0);
		}
		prePage = getIntent().getStringExtra("prePage");
		mapView = (MapView) findViewById(R.id.map_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// MapView must get onCreate with the same bundle before getMap is used in init.
		mapView.onCreate(savedInstanceState);
		taskInfoBottom = (TaskInfoBottom) findViewById(R.id.view_rob_bottom);
		taskInfoBottom.setStationWrapperInterface(stationWrapperInterface);
		task = StationPrefUtils.getCurrentTask(getApplicationContext());
		// A positive pId marks a package task, so the title shows the package name instead of the
		// station name.
		if (task.pId > 0){
			tv_title.setText(task.pkgName);
		}else {
			tv_title.setText(task.stationName);
		}

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LookTaskMapActivity.this.finish();
			}
		});

		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check keeps setUpMap from running twice on the same AMap instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 显示定位层
		aMap.setMyLocationEnabled(true);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 设置定位样式
		myLocationStyle.myLocationType(1);
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);

		// 显示比例尺
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);//指南针
		mUiSettings.setRotateGesturesEnabled(false);//禁止旋转手势
		mUiSettings.setTiltGesturesEnabled(false);//禁止倾斜手势

		aMap.setOnMyLocationChangeListener(this);
		// getInfoWindow returns null, so AMap wraps the view from getInfoContents in its default
		// frame. The content is a "导航" button that hands the task's x/y and station name to
		// CollectionDataPublicUtil.openMap.
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				TextView textView = new TextView(LookTaskMapActivity.this);
				textView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setText("导航");
				// The 10dp value pads left and right and spaces the icon; the 5dp value pads top
				// and bottom.
				int padding = PublicUtil.dip2px(textView.getContext(), 10);
				int paddingTbp = PublicUtil.dip2px(textView.getContext(), 5);
				textView.setCompoundDrawablePadding(padding);
				textView.setBackgroundResource(R.drawable.ellipse_blue);
				textView.setTextColor(textView.getResources().getColor(
						R.color.white));
				textView.setPadding(padding, paddingTbp, padding, paddingTbp);
				Drawable drawable = LookTaskMapActivity.this.getResources().getDrawable(
						R.drawable.ic_point_navigation);
				//这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
						.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This uses the activity's task, not the clicked marker's object, so every
						// info window navigates to the same place.
						CollectionDataPublicUtil.openMap(task.x + "", task.y + "", task.stationName, "3");
					}
				});
				return textView;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
		});
	}

	/**
	 * 地图加载完成后添加marker
	 */
	@Override
	public void onMapLoaded() {
		addMarkersToMap();
	}

	/**
	 * 单点任务显示单个marker，包任务显示范围圆及所有子任务marker
	 */
	private void addMarkersToMap() {
		List<StopTask> stops = new ArrayList<StopTask>();
		int radius = 0;

		// Package tasks and type-8 tasks share the circle-and-subtasks layout; subList must be
		// non-null here.
		if (task.pId > 0 || task.taskType==8) {
			radius = CollectionDataPublicUtil.getRadiusCircle(task);
			LogUtil.i("AMap_SDK", "currentRadius = " + radius);
			aMap.addCircle(new CircleOptions()
					.center(new LatLng(task.centerY, task.centerX))
					.radius(radius)
					.strokeColor(Color.argb(122, 0, 122, 255))
					.fillColor(Color.argb(20, 0, 122, 255))
					.strokeWidth(1));
			stops.addAll(task.subList);

			Log.i("liuji", "LookTaskMapActivity --> addMarkersToMap--> size:"+task.subList.size());
		} else {
			stops.add(task);
		}
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		// Exact negation of the check above, so this branch handles the single-marker case where
		// stops holds only the task itself.
		if (task.pId <= 0 && task.taskType!=8) {
			for (StopTask stop : stops) {
				// x is used as longitude and y as latitude, both here and in the camera move
				// below.
				LatLng latLng = new LatLng(stop.y, stop.x);
				Marker marker = aMap.addMarker(new MarkerOptions()
						.position(latLng)
						.draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(getTaskResource(stop))));
				marker.setObject(stop);
				// Opens the navigation info window right away without waiting for a tap.
				marker.showInfoWindow();
				b.include(latLng);
				// Registered inside the loop, so each pass replaces the listener set in setUpMap.
				// Returning false leaves AMap's default marker handling in place after the bottom
				// panel is shown.
				aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener(){
					@Override
					public boolean onMarkerClick(Marker marker) {
						if (!TextUtils.isEmpty(prePage)
								&& "CoordinatorFragment".equals(prePage)) {
							return false;
						}
						if (task.pId <= 0 || task.taskType!=8) {
							taskInfoBottom.showBottom(task);
						}
						return false;
					}
				});

				// Any tap on the map hides the bottom task panel if it is showing.
				aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						if (taskInfoBottom.getVisibility() == View.VISIBLE){
							taskInfoBottom.setVisibility(View.GONE);
						}
					}
				});


			}
			// Zoom level 19 centres closely on the single task and ignores the bounds builder b.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					task.y, task.x), 19));
		} else {
			List<LatLng> latLngs = new ArrayList<LatLng>();
			for (StopTask stop : stops) {
				MarkerOptions markerOp = new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(new LatLng(stop.y ,stop.x ))
						.draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(getTaskResource(stop)));
				// showInfoWindow is called for each subtask marker.
				aMap.addMarker(markerOp).showInfoWindow();
			}
			// 根据半径算出地图上对应的屏幕像素点
			float realMeters = radius / aMap.getScalePerPixel();
			Point centerPoint = aMap.getProjection().toScreenLocation(new LatLng(task.centerY, task.centerX));
			// A null projection result means the map cannot be framed, so no camera move is made.
			if (centerPoint == null) {
				CommonToast.showShortToast("地图显示异常");
				return;
			}
			// The two opposite corners of a square around the centre. With centre (540, 960) and
			// 200 px, they are (340, 760) and (740, 1160). The builder accepts both, so the screen
			// orientation of the names does not matter.
			Point left = new Point((int) (centerPoint.x - realMeters), (int) (centerPoint.y - realMeters));
			Point right = new Point((int) (centerPoint.x + realMeters), (int) (centerPoint.y + realMeters));
			// 根据屏幕像素点算出经纬度
			LatLng southwestLatLng = aMap.getProjection().fromScreenLocation(left);
			LatLng northeastLatLng = aMap.getProjection().fromScreenLocation(right);
			// 边界
			b.include(southwestLatLng);
			b.include(northeastLatLng);
			// Fits the circle's square with 100 px padding; only these two corners are in b, not
			// the subtask positions.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
			// 延迟后以任务中心点重新居中，保持当前缩放级别
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(task.centerY, task.centerX),
							aMap.getCameraPosition().zoom
					));
				}
			}, 200);
		}

	}

	/**
	 * Maps taskType 1–4 to their marker icons; any other type, including 8, falls back to the
	 * normal icon.
	 */
	private int getTaskResource(StopTask stop) {
		int mipmapId = R.drawable.location_marker_normal;
		if (stop.taskType == 1) {
			mipmapId = R.drawable.location_marker_normal;
		} else if (stop.taskType == 2) {
			mipmapId = R.drawable.location_marker_addprice;
		} else if (stop.taskType == 3) {
			mipmapId = R.drawable.location_marker_reward;
		} else if (stop.taskType == 4) {
			mipmapId = R.drawable.location_marker_my;
		}
		return mipmapId;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Calls the empty LocationSource deactivate, so nothing is stopped here beyond the map
		// pause.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the MapView after the activity's own teardown.
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only reached until addMarkersToMap swaps in its own listener for single tasks; returning
		// false keeps default marker behaviour.
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	/**
	 * The listener is not stored, so this source pushes no locations; position reports arrive
	 * through onMyLocationChange instead.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
	}

	@Override
	public void deactivate() {
	}

	/**
	 * Called by TaskInfoBottom after a save. It flags the station as past its first photo for the
	 * current user, restarts positioning, stores the saved task as current, and then opens the
	 * next screen.
	 */
	private StationWrapper.StationWrapperInterface stationWrapperInterface = new StationWrapper.StationWrapperInterface() {
		@Override
		public void saveSuccess(StopTask task) {
			StationPrefUtils.setStationTaskIsNotFirstPhoto(ConApplication.getContext(),
					ConApplication.getUserInfo(),
					task.taskStationId, true);
			MLocationManager.getInstance(ConApplication.getContext()).startPositioning(false, false);
			StationPrefUtils.putCurrentTask(ConApplication.getContext(), task);
			Intent intent;
			// Version 0 opens StopTaskInfoActivityNew; any other version opens
			// PointTaskInfoActivity.
			if (task.stopTaskVersion == 0){
				intent = new Intent(LookTaskMapActivity.this, StopTaskInfoActivityNew.class);
			}else {
				intent = new Intent(LookTaskMapActivity.this, PointTaskInfoActivity.class);
			}
			GrabBusStationOrSubwayData stopData = new GrabBusStationOrSubwayData();
			stopData.stopTask = task;
			// The wrapped data always carries activityCode 0, whatever activity_code this screen
			// received.
			stopData.activityCode = 0;
			intent.putExtra("busStationData", stopData);
			startActivity(intent);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down and closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMyLocationChange(Location location) {
		// 定位回调监听
		if(location != null) {
			Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
			Bundle bundle = location.getExtras();
			if(bundle != null) {
				// The extras come from the AMap location layer; errorCode, errorInfo and
				// locationType are only logged and do not change the map.
				int errorCode = bundle.getInt("errorCode");
				String errorInfo = bundle.getString("errorInfo");
				// 定位类型
				int locationType = bundle.getInt("locationType");
				Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: " + errorInfo + " locationType: " + locationType );
			} else {
				Log.e("amap", "定位信息， bundle is null ");
			}

		} else {
			Log.e("amap", "定位失败");
		}
	}
}
