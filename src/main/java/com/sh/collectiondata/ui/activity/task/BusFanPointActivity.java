/*
 * Shows a bus line's recorded trace and known stops on an AMap map, and lets the user place named
 * points under a pin held at a fixed screen spot. On creation, a pool thread loads the line and
 * stops from the database and requests the trace; the handler applies the results on the main
 * thread. When the camera first stops moving, the saved record is queried and any previously saved
 * points are redrawn. Confirming adds the pin's position to the in-memory point list. Saving
 * writes the list as JSON into the record's remark and returns result code 273; leaving with
 * unsaved changes asks for confirmation first.
 */
package com.sh.collectiondata.ui.activity.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.BusFanError;
import com.sh.collectiondata.bean.BusTrace;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Stop;
import com.sh.collectiondata.bean.response.TraceResponse;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.collectiondata.ui.widget.MarkerCircle;
import com.sh.collectiondata.ui.widget.MarkerView;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.UIUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BusFanPointActivity extends Activity implements OnMapClickListener{
	private TextView tv_line_name,tv_line_info;
	private EmojiEditText et_marker_name;
	private RelativeLayout rl_add;
	private LinearLayout ll_continue;
	
	private MapView mv_container;
	private AMap aMap;
	private UiSettings uiSettings;
	private InputMethodManager inputMethodManager;
	/**
	 * Written on the pool thread in initData and read on the main thread by the handler and the
	 * camera listener, hence volatile.
	 */
	private volatile Busline busline;
	/**
	 * Center pin; null until the map has loaded, and most listeners dereference it without a
	 * check.
	 */
	private Marker marker;
	/**
	 * Stop-name label markers, in the same order as stops, so index parity drives which labels are
	 * shown at middle zoom.
	 */
	private ArrayList<Marker> texts;
	/**
	 * User points, each a HashMap with keys lat, lng and title; the same map is stored as its
	 * marker's object so the info-window delete button can find and remove it.
	 */
	private ArrayList<HashMap<String, Object>> points;
	/**
	 * Saved record whose remark holds the BusFanError JSON; it stays null until a query finds one
	 * or saveAndFinish creates it.
	 */
	private BuslineIntelligence intelligence;
	/**
	 * Last saved state parsed from the remark; back() compares current points against it to detect
	 * unsaved edits.
	 */
	private BusFanError busFanError;
	private Gson gson;
	private Dialog dialog;
	private String myId;
	private ArrayList<Stop> stops;

	/**
	 * Main-thread receiver: what 1 fills the header, 2 draws stops, 3 restores saved points.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// busline was assigned on the pool thread before this message was sent.
				tv_line_name.setText(busline.buslineName);
				tv_line_info.setText(busline.startStopName+"→"+busline.endStopName);
				break;
			case 2:	
				if (stops!=null&&stops.size()>0) {
					if (texts==null) {
						texts=new ArrayList<Marker>();
					}
					// One MarkerView is reused for every label: its text is set and a fresh bitmap
					// is taken each iteration.
					MarkerView markerView = new MarkerView(BusFanPointActivity.this);
					// A single circle bitmap is shared by every stop dot.
					Bitmap bitmap = new MarkerCircle(BusFanPointActivity.this).getBitmapFromView();
					
					for (int i = 0; i < stops.size(); i++) {
						Stop stop = stops.get(i);
						
						markerView.setText("  "+stop.stopName+"  ");
						// Anchor (0, 0.5) puts the label's left edge at the stop, vertically
						// centered, with zIndex 7 above the dot's 6.
						Marker currentText = aMap.addMarker(new MarkerOptions().position(new LatLng(stop.pointY,stop.pointX))
								.icon(BitmapDescriptorFactory.fromBitmap(markerView.getBitmapFromView()))
								.anchor(0f,0.5f)
								.zIndex(7));
						aMap.addMarker(new MarkerOptions().position(new LatLng(stop.pointY,stop.pointX))
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
								.anchor(0.5f,0.5f)
								.zIndex(6));
						
						texts.add(currentText);
						// Same thinning as onCameraChangeFinish: above 15 every label shows; above
						// 13 up to 15 only even indexes (0, 2, 4…); at 13 or below none.
						if (aMap.getCameraPosition().zoom>15) {
							if (!currentText.isVisible()) {
								currentText.setVisible(true);
							}
						}else if (aMap.getCameraPosition().zoom>13) {
							if (i%2==0) {
								if (!currentText.isVisible()) {
									currentText.setVisible(true);
								}
							}else {
								if (currentText.isVisible()) {
									currentText.setVisible(false);
								}
							}
						}else {
							if (currentText.isVisible()) {
								currentText.setVisible(false);
							}
						}
					}
				}
				break;	
			case 3:
				if (intelligence!=null) {
					// Gson returns null for a null remark, and the handler then stops without
					// changing the UI.
					busFanError = gson.fromJson(intelligence.remark, BusFanError.class);
					if (busFanError==null) {
						return;
					}
					
					// This local list shadows the field. Its entries are copied into the field
					// below unless points were already restored.
					ArrayList<HashMap<String, Object>> points = busFanError.getPoints();
					
					// Saved points put the screen in the continue state: keyboard hidden, add
					// panel gone, pin hidden.
					if (points!=null&&points.size()>0) {
						inputMethodManager.hideSoftInputFromWindow(BusFanPointActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
						rl_add.setVisibility(View.GONE);
						ll_continue.setVisibility(View.VISIBLE);
						marker.setVisible(false);
						if (BusFanPointActivity.this.points!=null) {
							// Points restored after recreation already have their markers.
							return;
						}
						BusFanPointActivity.this.points=new ArrayList<HashMap<String,Object>>();
						for (int i = 0,length=points.size(); i < length; i++) {
							HashMap<String, Object> point = points.get(i);
							
							// The casts need lat and lng to be Double, and title must be non-null.
							Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng( (double)point.get("lat"), (double)point.get("lng")))
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_normal))
									.title(point.get("title").toString()));
							marker.hideInfoWindow();
							// Links the marker back to its point map so the delete button can
							// remove the right entry.
							marker.setObject(point);
							BusFanPointActivity.this.points.add(point);
						}
					}
				}
				break;
			}
		};
	};
	/**
	 * Views and aMap are set up in initView before initData starts, because the handler messages
	 * it triggers touch both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConApplication.activityList.add(this);
		setContentView(R.layout.activity_bus_fan_point);
		myId = getIntent().getStringExtra("myId");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(savedInstanceState);
		initData();
	}
	
	private void initView(Bundle savedInstanceState) {
		tv_line_name=(TextView) findViewById(R.id.tv_line_name);
		tv_line_info=(TextView) findViewById(R.id.tv_line_info);
		et_marker_name=(EmojiEditText) findViewById(R.id.et_marker_name);
		rl_add=(RelativeLayout) findViewById(R.id.rl_add);
		ll_continue=(LinearLayout) findViewById(R.id.rl_continue);
		
		mv_container = (MapView) findViewById(R.id.mv_container);
		// The MapView must receive each lifecycle call, here and in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mv_container.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mv_container.getMap();
			uiSettings = aMap.getUiSettings();
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			uiSettings.setScaleControlsEnabled(true);
			uiSettings.setCompassEnabled(false);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);
			uiSettings.setLogoPosition(1);
			aMap.setMyLocationEnabled(true);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationType(1);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setOnMapClickListener(this);
			aMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker clickedMarker) {
					if (marker.isVisible()) {
						return true;
					}
					if (TextUtils.isEmpty(clickedMarker.getTitle())) {
						return true;
					}
					if (clickedMarker.isInfoWindowShown()) {
						clickedMarker.hideInfoWindow();
					}else {
						clickedMarker.showInfoWindow();
						aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(clickedMarker.getPosition(), aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
					}
					return true;
				}
			});
			UIUtils.AmapCustomInfoWindow(aMap, getLayoutInflater(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Marker marker=(Marker) v.getTag();
					HashMap<String, Object> point=(HashMap<String, Object>) marker.getObject();
					points.remove(point);
					marker.remove();
				}
			});
		}
		
		// The pin is created only once the map has loaded, since placing it needs a working
		// projection.
		aMap.setOnMapLoadedListener(new OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				addMarkerInScreenCenter();
			}
		}); 
		et_marker_name.clearFocus();
		PublicUtil.dip2px(this, 20);
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Hides the pin's hint while the camera moves; onCameraChangeFinish shows it
				// again.
				marker.hideInfoWindow();
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// Reads the volatile field once, so the null check and the query use the same
				// line.
				final Busline currentLine = busline;
				// Runs the record query the first time the camera stops after the line is loaded.
				// If the query returns null, it runs again on the next camera stop.
				if (intelligence==null && currentLine!=null) {
					intelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(currentLine.id, currentLine.username);
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
				// Each time the camera stops, the pin bounces and its hint reappears.
				startJumpAnimation();
				marker.showInfoWindow();
				if (marker.getPosition().latitude!=position.target.latitude||marker.getPosition().longitude!=position.target.longitude) {
					Point point = aMap.getProjection().toScreenLocation(position.target);
					point.y-=PublicUtil.dip2px(BusFanPointActivity.this, 125);
				}
				// Labels exist only after handler case 2 has run.
				if (texts==null||texts.size()==0) {
					return;
				}
				if (position.zoom>15) {
					for (Marker marker : texts) {
						marker.setVisible(true);
					}
				}else if (position.zoom>13) {
					for (int j = 0; j < texts.size(); j++) {
						Marker text = texts.get(j);
						if (j%2==0) {
							if (text.isVisible()==false) {
								text.setVisible(true);
							}
						}else {
							if (text.isVisible()==true) {
								text.setVisible(false);
							}
						}
					}
				}else {
					for (Marker marker : texts) {
						marker.setVisible(false);
					}
				}
			}
		});
		et_marker_name.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        BusFanPointActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		        int heightDiff = BusFanPointActivity.this.getWindow().getDecorView().getRootView()
		            .getHeight() - r.bottom;
		        Log.d("Keyboard Size", "Size: " + heightDiff);
		        if (heightDiff<=0) {
		        	if (marker!=null) {
		    			if (!marker.isInfoWindowShown()) {
							marker.showInfoWindow();
						}
		    		}
				}else {
					if (marker!=null) {
						if (marker.isInfoWindowShown()) {
							marker.hideInfoWindow();
						}
					}
				}
		    }
		});
	}
	
	/**
	 * Converts the camera target to screen pixels and pins the marker there by pixel position. The
	 * bottom-center anchor puts the pin's tip on the location, and the hint is stored as both
	 * object and title.
	 */
	private void addMarkerInScreenCenter() {
		LatLng latlng = aMap.getCameraPosition().target;
		Point screenPosition = aMap.getProjection().toScreenLocation(latlng);
		marker = aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 1)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
		marker.setPositionByPixels(screenPosition.x, screenPosition.y);
		marker.setObject("比例尺放大到10m\n将光标拖动到正确位置");
		marker.setTitle("比例尺放大到10m\n将光标拖动到正确位置");
		marker.showInfoWindow();
	}
	/**
	 * 执行跳动动画
	 */
	public void startJumpAnimation() {
		if (marker != null) {
			//根据屏幕距离计算需要移动的目标点
			final LatLng latLng = marker.getPosition();
			Point point = aMap.getProjection().toScreenLocation(latLng);
			point.y -= PublicUtil.dip2px(this,20);
			LatLng target = aMap.getProjection()
					.fromScreenLocation(point);
			//使用TranslateAnimation,填写一个需要移动的目标点
			Animation animation = new TranslateAnimation(target);
			animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// 模拟重加速度的interpolator
					if(input <= 0.5) {
						// Fraction rises and falls: input 0 gives 0, 0.25 gives 0.375, 0.5 gives
						// 0.5, 0.75 gives about 0.067 and 1 gives 0, so the pin lifts at most half
						// of the 20dp offset and drops back.
						return (float) (0.5f - 2*(0.5 - input)*(0.5 - input));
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
	
	/**
	 * The pool thread must load busline first, because getTrace, message 1 and the stop query all
	 * read it. Stops are loaded only after the header message is sent.
	 */
	private void initData() {
		gson = new Gson();
		ExecutorsWork.pool.execute(new Runnable() {
			
			@Override
			public void run() {
				busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
				
				getTrace();
				Message line = new Message();
				line.what=1;
				handler.sendMessage(line);
				
				stops = DBManager.getInstance(ConApplication.context).getStopKnown(busline.buslineId+"", busline.myId);
				Message message2 = new Message();
				message2.what=2;
				handler.sendMessage(message2);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mv_container.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mv_container.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mv_container.onSaveInstanceState(outState);
		outState.putSerializable("points", points);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		points=(ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("points");
		if (points!=null&&points.size()>0) {
			for (HashMap<String, Object> hashMap : points) {
				Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng((double)hashMap.get("lat"), (double)hashMap.get("lng")))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_normal))
						.title(hashMap.get("title").toString()));
				marker.hideInfoWindow();
				marker.setObject(hashMap);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mv_container.onDestroy();
		ConApplication.activityList.remove(this);
	}
	/**
	 * 获取轨迹
	 */
	private void getTrace() {
		Map<String, String> baseParams = CommonReqParams.getBaseParams();
		baseParams.put("id", busline.buslineId);
		MainRequestManager.getTrace(baseParams , new RequestCallBack<TraceResponse>() {
			

			@Override
			public void successCallBack(final TraceResponse response) {
				if (response.status.equals("1")) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							drawTrace(response.data.list);
						}
					}, 250);
				}else {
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
	 * 绘制轨迹
	 * @param trace
	 */
	private void drawTrace(List<BusTrace> trace) {
		Iterable<LatLng> pointList = createLatLonList(trace);
		if (trace!=null && trace.size()>0) {
			aMap.addMarker(new MarkerOptions().position(new LatLng(trace.get(0).y, trace.get(0).x)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point)).zIndex(8f));
			aMap.addMarker(new MarkerOptions().position(new LatLng(trace.get(trace.size()-1).y, trace.get(trace.size()-1).x)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)).zIndex(8f));
		}
		
		PolylineOptions line2 = new PolylineOptions();
		line2.setDottedLine(false);
		line2.addAll(pointList);
		line2.color(Color.rgb(255, 255, 255));
		line2.width(PublicUtil.dip2px(this, 7));
		line2.zIndex(5);
		aMap.addPolyline(line2);
		
		PolylineOptions line = new PolylineOptions();
		line.setDottedLine(false);
		line.addAll(pointList);
		line.color(Color.rgb(78, 159, 248));
		line.width(PublicUtil.dip2px(this, 5));
		line.zIndex(5);
		aMap.addPolyline(line);
		
	}
	
	/**
	 * 创建坐标集合
	 * @param busTraces 轨迹点集合
	 * @return 坐标集合
	 */
	private Iterable<LatLng> createLatLonList(List<BusTrace> busTraces) {
		List<LatLng> pointList = new ArrayList<LatLng>();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		if (busTraces!=null) {
			for (BusTrace busStep : busTraces) {
				LatLng point = new LatLng(busStep.y, busStep.x);
				pointList.add(point);
				boundsBuilder.include(point);
			}
		}
		if (pointList.size()>0) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
		}else {
			CommonToast.showShortToast("该任务暂无轨迹");
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(ConApplication.getUserInfo().currentY, ConApplication.getUserInfo().currentX), 16, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
		}
		return pointList;
	}
	
	/**
	 * 点击确定按钮
	 * @param view
	 */
	public void confirmMarker(View view) {
		if (aMap.getCameraPosition().zoom<16) {
			CommonToast.showShortToast("请在比例尺为100m的情况下添加");
			return;
		}
		if (TextUtils.isEmpty(et_marker_name.getText().toString())) {
			CommonToast.showShortToast("站名不能为空");
			return;
		}
		
		inputMethodManager.hideSoftInputFromWindow(BusFanPointActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		HashMap<String, Object> point = new HashMap<String, Object>();
		point.put("lat", this.marker.getPosition().latitude);
		point.put("lng", this.marker.getPosition().longitude);
		point.put("title", et_marker_name.getText().toString());
		
		if (points==null) {
			points=new ArrayList<HashMap<String,Object>>();
		}
		
		points.add(point);
		Marker marker = aMap.addMarker(new MarkerOptions().position(this.marker.getPosition()).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_normal)).title(et_marker_name.getText().toString()));
		marker.setObject(point);
		this.marker.setVisible(false);
		rl_add.setVisibility(View.GONE);
		ll_continue.setVisibility(View.VISIBLE);
		marker.showInfoWindow();
	}
	
	/**
	 * 点击继续手动加点
	 * @param view
	 */
	public void addContinue(View view) {
		rl_add.setVisibility(View.VISIBLE);
		ll_continue.setVisibility(View.GONE);
		et_marker_name.setText("");
		et_marker_name.clearFocus();
		marker.setVisible(true);
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(marker.getPosition().latitude+0.001, marker.getPosition().longitude+0.001), aMap.getCameraPosition().zoom, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing)));
	}
	
	/**
	 * 点击完成退出
	 * @param view
	 */
	public void saveAndFinish(View view) {
		final Intent intent = getIntent();
		if (points!=null&&points.size()>0) {
			if (busFanError==null) {
				busFanError=new BusFanError();
			}
			busFanError.setPoints(points);
			intent.putExtra("have_point", true);
		}else {
			if (busFanError==null) {
				busFanError=new BusFanError();
			}
			busFanError.setPoints(null);
			intent.putExtra("have_point", false);
		}
		
		ExecutorsWork.pool.submit(new Runnable() {
			
			@Override
			public void run() {
				if (intelligence==null) {
					intelligence=new BuslineIntelligence();
					intelligence.bus_id=busline.id;
					intelligence.username=busline.username;
					intelligence.buslineName=busline.buslineName;
					intelligence.remark=gson.toJson(busFanError);
					
					DBManager.getInstance(ConApplication.context).addIntelligence(busline, intelligence, 7);
				}else {
					intelligence.remark=gson.toJson(busFanError);
					String taskPath = CollectionDataPublicUtil.getBuslineTaskPath(busline);
					String zipPath=taskPath+File.separator+ConApplication.getUserInfo().getUserName()+"_"+busline.buslineId+"_"+busline.myId+".zip";
					File zip=new File(zipPath);
					if (zip.exists()) {
						zip.delete();
					}
					
					DBManager.getInstance(ConApplication.context).updateIntelligence(intelligence, 7);
				}
				BusFanPointActivity.this.setResult(273, intent);
				finish();
			}
		});
	}
	
	/**
	 * 退出页面
	 * @param view
	 */
	public void back(View view) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * With no saved state, any point prompts before leaving. Otherwise, current points are
	 * compared as JSON with the saved ones, and a difference prompts. A null points list always
	 * leaves directly.
	 */
	private void back() {
		if (busFanError==null) {
			if (points!=null&&points.size()>0) {
				initDialog();
			}else {
				this.finish();
			}
		}else {
			if (points!=null&&!gson.toJson(busFanError.getPoints()).equals(gson.toJson(points))) {
				initDialog();
			}else {
				this.finish();
			}
		}
	}
	/**
	 * The first button exits without saving; the second only dismisses the dialog.
	 */
	private void initDialog() {
		dialog = CustomDialog.createCustomDialog(BusFanPointActivity.this,"退出页面您此次已编辑内容将不会被保存，是否退出?",new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},"退出",
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		},"取消", false,null);
		
		dialog.show();
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		if (marker.isVisible()) {
			return;
		}
		List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
		for (Marker marker : mapScreenMarkers) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				break;
			}
		}
		
	}

}
