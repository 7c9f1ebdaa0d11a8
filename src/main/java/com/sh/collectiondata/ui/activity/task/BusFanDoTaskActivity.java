/*
 * Shows one bus line task: header text with the line's name, direction, end stops and service
 * info, its known stops as labeled circle markers on a map, and the recorded vehicle trace as a
 * two-layer polyline. initData reads the line and its stops from the local database on a pool
 * thread and passes rendering to the handler through message 1 (header) and message 2 (stop
 * markers). When called from onCreate it also requests the trace from the server; drawing that
 * trace moves the camera and installs the zoom listener that thins the stop labels. busline and
 * stops are written by the worker and read by the handler and the click methods, which return
 * early while busline is still null.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.StringUtils;
import com.sh.collectiondata.bean.BusTrace;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.response.TraceResponse;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.widget.MarkerCircle;
import com.sh.collectiondata.ui.widget.MarkerView;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusFanDoTaskActivity extends Activity {
	/**
	 * Loaded on the worker thread; stays null until the first database read completes.
	 */
	private Busline busline;
	private String myId;
	/**
	 * Class name of the launching activity; when it names the line-error activity, the bottom bar,
	 * direction and info rows are hidden.
	 */
	private String activity_name;
	private ArrayList<Stop> stops;
	private TextView textViewLineName;
	private TextView textViewNext;
	private TextView textViewStartend;
	private TextView textViewError;
	private TextView textViewInfo;
	/**
	 * Stop-name label markers in the same order as stops; the zoom rules use each marker's index
	 * to show every other label.
	 */
	private ArrayList<Marker> texts;
	private ArrayList<Marker> circles = new ArrayList<Marker>();
	private MapView mapView;
	private AMap aMap;
	private UiSettings uiSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the app-wide activity list here and removed in onDestroy.
		ConApplication.activityList.add(this);
		setContentView(R.layout.activity_bus_fan_do_task);
		myId = getIntent().getStringExtra("myId");
		activity_name = getIntent().getStringExtra("activity_name");
		initView(savedInstanceState);
		initData(true);
	}

	private void initView(Bundle savedInstanceState) {
		textViewError = (TextView) findViewById(R.id.tv_error);
		
		textViewLineName = (TextView) findViewById(R.id.tv_line_name);
		textViewNext = (TextView) findViewById(R.id.tv_line_next);
		textViewStartend = (TextView) findViewById(R.id.tv_line_start_end);
		textViewInfo = (TextView) findViewById(R.id.tv_line_info);
		mapView = (MapView) findViewById(R.id.mv_container);
		// The map view needs every lifecycle call: onCreate here, then onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			uiSettings.setScaleControlsEnabled(true);
			uiSettings.setCompassEnabled(false);// 指南针
			uiSettings.setRotateGesturesEnabled(false);// 旋转
			uiSettings.setTiltGesturesEnabled(false);// 倾斜
			uiSettings.setLogoPosition(1);
		}

		if (BusFanLineErrorActivity.class.getName().equals(activity_name)) {
			findViewById(R.id.ll_bottombar).setVisibility(View.GONE);
			textViewNext.setVisibility(View.GONE);
			textViewInfo.setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_bottombar).setVisibility(View.VISIBLE);
			textViewNext.setVisibility(View.VISIBLE);
			textViewInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showTrace false skips the server request, so onResume reloads the line and its stops without
	 * fetching and redrawing the trace.
	 */
	private void initData(final boolean showTrace) {
		ExecutorsWork.pool.execute(new Runnable() {
			
			@Override
			public void run() {
				busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
				Message message = new Message();
				message.what = 1;
				// Message 1 is sent before the stop query so the header can render while that
				// query runs.
				handler.sendMessage(message);
				stops = DBManager.getInstance(ConApplication.context).getStopKnown(busline.buslineId + "", busline.myId);
				// Message 2 goes out only for a non-empty list, so markers from an earlier load
				// stay on the map when no stops are found.
				if (stops != null && stops.size() != 0) {
					Message message2 = new Message();
					message2.what = 2;
					handler.sendMessage(message2);
				} 
				if (!showTrace) return;
				getTrace();
			}
		});
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
				textViewLineName.setText(busline.buslineName);
				textViewNext.setText(TextUtils.isEmpty(busline.nextStopName) ? "" : busline.nextStopName + "方向");
				textViewStartend.setText(busline.startStopName + "→" + busline.endStopName);
				StringBuffer sb = new StringBuffer();
				String startStopTime = StringUtils.formatTime(busline.startStopTime);
				String endStopTime = StringUtils.formatTime(busline.endStopTime);
				// The range is added only when both formatted times are non-empty and the start is
				// not the literal "null".
				if (TextUtils.isEmpty(startStopTime) || TextUtils.isEmpty(endStopTime) || startStopTime.equals("null")) {
					
				} else {
					sb.append(startStopTime);
					sb.append(" ~ ");
					sb.append(StringUtils.formatTime(endStopTime));
				}
				
				// Example with no times: sb stays empty and gets no separator, then interval "10"
				// and type "1" give "10分钟/趟 • 全程".
				if (sb.length() > 0) {
					sb.append(" • ");
				}
				if (!TextUtils.isEmpty(busline.intervalTime)) {
					sb.append(busline.intervalTime);
					sb.append("分钟/趟");
					sb.append(" • ");
				} 
				
				if (TextUtils.isEmpty(busline.buslineType)) {
					sb.append("");
				} else {
					// Type "0" shows 区间; any other non-empty type shows 全程.
					if ("0".equals(busline.buslineType)) {
						sb.append("区间");
					} else {
						sb.append("全程");
					}
				}
				
				textViewInfo.setText(sb.toString());
				break;
			case 2:
				if (stops == null || stops.size() <= 0) {
					return ;
				}
				if (texts == null) {
					texts = new ArrayList<Marker>();
				}
				// Old markers are removed first so that repeat loads, such as the one from
				// onResume, do not stack duplicates on the map.
				for (Marker old : texts) {
					old.remove();
				}
				texts.clear();
				for (Marker old : circles) {
					old.remove();
				}
				circles.clear();
				MarkerView createMarkerView = new MarkerView(BusFanDoTaskActivity.this);
				MarkerCircle myMarkerView = new MarkerCircle(BusFanDoTaskActivity.this);
				// The circle bitmap is built once and shared by every stop, while the label view
				// is reused with new text on each pass.
				Bitmap fromView = myMarkerView.getBitmapFromView();
				for (int i = 0; i < stops.size(); i++) {
					Stop stop = stops.get(i);
					createMarkerView.setText("  " + stop.stopName + "  ");
					// Labels are anchored at (0, 0.5), so their left edge sits on the stop point
					// beside the centered circle, and zIndex 7 draws them above the circles at 6.
					// LatLng takes pointY as latitude and pointX as longitude.
					Marker textMarker = aMap.addMarker(new MarkerOptions()
							.position(new LatLng(stop.pointY, stop.pointX))
							.icon(BitmapDescriptorFactory.fromBitmap(createMarkerView.getBitmapFromView()))
							.anchor(0, 0.5f) // 设置锚点
							.zIndex(7));
					circles.add(aMap.addMarker(new MarkerOptions()
							.position(new LatLng(stop.pointY, stop.pointX))
							.icon(BitmapDescriptorFactory.fromBitmap(fromView))
							.anchor(0.5f, 0.5f) // 设置锚点
							.zIndex(6)));
					texts.add(textMarker);
					// Labels are set for the current zoom: above 15 all show, above 13 only even
					// indices show, otherwise all hide; at zoom 14 with 5 stops, labels 0, 2 and 4
					// show.
					if (aMap.getCameraPosition().zoom > 15) { 	// 全显示
						if (!textMarker.isVisible()) {
							textMarker.setVisible(true);
						} else {
							// 还是显示的
						}
					} else if (aMap.getCameraPosition().zoom > 13) {	// 隔一个显示一个
						if (i % 2 == 0) {
							if (!textMarker.isVisible()) {
								textMarker.setVisible(true);
							} else {
								// 还是显示的
							}
						} else {
							if (textMarker.isVisible()) {
								textMarker.setVisible(false);
							} else {
								// 还是隐藏的
							}
						}
					} else {	// 隐藏
						if (textMarker.isVisible()) {
							textMarker.setVisible(false);
						} else {
							// 还是隐藏的
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// initView sets textViewError during onCreate, so this check passes on every resume after
		// that, and each resume reloads the header and stops.
		if (textViewError != null) {
			initData(false);
		}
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
		ConApplication.activityList.remove(this);
	}

	public void clickError(View view) {
		if (busline == null) {
			return;
		}
		// Continues only for a line with no counted stops (totalStopNum <= 0) whose task_type is
		// neither 2 nor 3; a line with totalStopNum 5, for example, returns here.
		if (!(busline.totalStopNum <= 0 && busline.task_type != 2 && busline.task_type != 3)) {
			return;
		}
		// Status 1 blocks with a toast; otherwise only task_type 0 or 7 opens the line-error
		// screen and closes this one.
		if (busline.task_status == 1) {
			CommonToast.showShortToast("提交中的任务不能查看");
			return;
		} else if (busline.task_type == 0 || busline.task_type == 7) {
			Intent intent = new Intent(BusFanDoTaskActivity.this, BusFanLineErrorActivity.class);
			intent.putExtra("myId", myId);
			startActivity(intent);
			finish();
		}
	}
	
	public void clickDoTask(View view) {
		if (busline == null) {
			return;
		}
		// 上传中的任务不能查看
		if (busline.task_status == 1) {
			CommonToast.showShortToast("提交中的任务不能查看");
			return;
		} else {
			// Opens the stop-collection screen when task_type is 0 or the line already has stops;
			// type 3 with 4 stops qualifies, while type 3 with 0 stops does nothing.
			if (busline.task_type == 0 || busline.totalStopNum > 0) {
				Intent intent = new Intent(BusFanDoTaskActivity.this, BuslineDoTaskActivityCopy.class);
				intent.putExtra("myId", myId);
				startActivity(intent);
				finish();
			}
		}
	}
	
	public void clickBack(View view) {
		finish();
	}
	
	private void getTrace() {
		Map<String, String> baseParams = CommonReqParams.getBaseParams();
		// The request is keyed by buslineId; getTrace runs on the worker after busline has been
		// loaded and used, so busline is set here.
		baseParams.put("id", busline.buslineId);
		MainRequestManager.getTrace(baseParams, new RequestCallBack<TraceResponse>() {
			@Override
			public void successCallBack(final TraceResponse response) {
				// Status "1" means success and the drawing is posted 250 ms later; any other
				// status shows the server's message.
				if ("1".equals(response.status)) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							drawTrace(response.data.list);
						}
					}, 250);
				} else {
					CommonToast.showShortToast(response.message);
				}
			}
			
			@Override
			public void failedCallBack(ResponseError error) {
				CommonToast.showShortToast(error.msg);
			}
		});
	}
	
	/**
	 * Start and end markers use the first and last trace points and zIndex 8, above the stop
	 * labels and circles.
	 */
	private void drawTrace(List<BusTrace> list) {
		Iterable<LatLng> latlngs = createLatLonList(list);
		if (list != null && list.size() > 0) {		// 添加运营车起始点
			aMap.addMarker(new MarkerOptions()
			.position(new LatLng(list.get(0).y, list.get(0).x))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point))
			.zIndex(8));
			aMap.addMarker(new MarkerOptions()
			.position(new LatLng(list.get(list.size()-1).y, list.get(list.size()-1).x))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
			.zIndex(8));
		}
		// 把坐标点给绘画出来-边框
		PolylineOptions line = new PolylineOptions();
		line.setDottedLine(false);
		// The same point list is passed to both polylines, so the two layers follow an identical
		// path.
		line.addAll(latlngs);
		// 画笔颜色
		line.color(Color.rgb(255, 255, 255));
		// 画笔宽度
		line.width(PublicUtil.dip2px(this, 7));
		// Both lines use zIndex 5, below the stop markers. The white line is 2 dp wider than the 5
		// dp blue line, so where the blue lies over it a 1 dp white edge shows on each side.
		line.zIndex(5.0f);
		// 添加到地图 画线
		aMap.addPolyline(line);

		// 把坐标点给绘画出来-打底
		PolylineOptions line6 = new PolylineOptions();
		line6.setDottedLine(false);
		line6.addAll(latlngs);

		// 画笔颜色
		line6.color(Color.rgb(78, 159, 248));
		// 画笔宽度
		line6.width(PublicUtil.dip2px(this, 5));
		line6.zIndex(5.0f);
		// 添加到地图 画线
		aMap.addPolyline(line6);
	}
	
	/**
	 * Converts trace points to LatLng (y as latitude, x as longitude). As side effects it also
	 * moves the camera and installs the label-thinning camera listener, so label visibility
	 * follows zoom changes only after a trace response with status "1".
	 */
	private Iterable<LatLng> createLatLonList(List<BusTrace> list) {
		List<LatLng> latlng = new ArrayList<LatLng>();
		LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
		if (list != null) {
			for (BusTrace busTrace : list) {
				LatLng lng = new LatLng(busTrace.y, busTrace.x);
				latlng.add(lng);
				boundBuilder.include(lng); // 让所有点在地图的中间显示
			}
		}
		if (latlng.size() > 0) {
			// Fits every trace point in view with 100 px of padding.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), 100));// 有轨迹点时，地图范围设为包含所有轨迹点
		} else {
			CommonToast.showShortToast("该任务暂无轨迹");
			// With no points, the map centers on the user's current position at zoom 16 and keeps
			// its existing tilt and bearing.
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(ConApplication.getUserInfo().currentY, ConApplication.getUserInfo().currentX), 16, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
		}

		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Returns while no stop labels have been drawn yet.
				if (texts == null || texts.size() == 0) {
					return;
				}
				// Uses the same thresholds as the handler, applied after each camera move; zoom
				// 14.5 with 5 labels shows indices 0, 2 and 4.
				if (cameraPosition.zoom > 15) { 		// 全显示
					for (Marker marker : texts) {
						marker.setVisible(true);
					}
				} else if (cameraPosition.zoom > 13) {	// 隔一个显示一个
					for (int i = 0; i < texts.size(); i++) {
						Marker textMarker = texts.get(i);
						if (i % 2 == 0) {
							if (!textMarker.isVisible()) {
								textMarker.setVisible(true);
							} else {
								// 还是显示的
							}
						} else {
							if (textMarker.isVisible()) {
								textMarker.setVisible(false);
							} else {
								// 还是隐藏的
							}
						}
					}
				} else {	// 隐藏
					for (Marker marker : texts) {
						marker.setVisible(false);
					}
				}
			}
		});
		return latlng;
	}
	
}
