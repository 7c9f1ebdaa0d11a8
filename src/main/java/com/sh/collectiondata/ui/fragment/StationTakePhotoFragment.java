/*
 * Manages a horizontal strip of station photo thumbnails, capped at maxPhotoNum, with a take
 * button kept as the last child. A capture starts in takePhoto through the host BasePhotoActivity
 * and comes back in onTakePhotoResult, which builds a StationPhoto from the location and
 * orientation recorded when the FileObserver saw the save directory change, then inserts a
 * PhotoLayout before the button. Tapping a thumbnail opens StationLookPhotoActivity with the list
 * as JSON, and onActivityResult rebuilds the strip from the returned list. isPhotoListFinnished
 * blocks new actions while a camera or viewer round trip is pending, and loadedListenner is told
 * when most of them end. A score under 100 offers a retake that reuses the photo's UUID, so the
 * result replaces that entry instead of adding one.
 */
package com.sh.collectiondata.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.busstationcollection.interfaces.PhotoListLoadListener;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StationPhotoListDto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.ui.activity.common.StationLookPhotoActivity;
import com.sh.collectiondata.ui.activity.task.StationNewLineActivity;
import com.sh.collectiondata.ui.widget.PhotoLayout;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the click listener for the take button and every thumbnail, and as the orientation
 * sensor listener between a capture start and its result.
 */
public class StationTakePhotoFragment extends BaseFragment implements View.OnClickListener, SensorEventListener{
	
	/**
	 * Selects the checks run after a located photo and the toast after a failed fix: StopTask and
	 * NewStopBorad measure a distance, StopBorad keeps distance 0 so its alert never fires, and
	 * StationNo skips both checks.
	 */
	public static enum ActionType
	{
		StopBorad,//采集修改站牌
		StopTask, //采集任务列表
		NewStopBorad, //修改新站
		StationNo //问题任务列表
	}
	
	/**
	 * Shared by every thumbnail ImageView so onClick handles all of them in one case; the
	 * StationPhoto in the view's tag tells them apart.
	 */
	private static final int imagViewId = 1;
	AQuery query;
	SensorManager sm;
	
	
	/**
	 * Cap on thumbnails; once photoList reaches it the take button is hidden.
	 */
	public int maxPhotoNum = 3;
	
	/**
	 * Holds the photo records; each entry with a fileName gets a PhotoLayout whose tag is the
	 * entry's UUID, which is how retakes find their view.
	 */
	private List<StationPhoto> photoList = new ArrayList<StationPhoto>();
	/**
	 * With -1 the thumbnail callbacks stop before any StationPhoto is created or shown; the value
	 * is also passed to the host activity and to the listener.
	 */
	public int photoType = -1;
	/**控制是否需要定位状态，值为1表示需要显示*/
	public int isNeedLocation = 0;
	
	//调用方传入的照片保存路径
	public String path = "";
	/**
	 * True while the viewer activity is open; on recreation the saved list is then not reloaded,
	 * because onActivityResult supplies the current one.
	 */
	private boolean isCallForResult = false;
	/**
	 * Set once a capture has started; if it is still false after recreation, the listener is
	 * notified at once because no result is coming.
	 */
	private boolean isCallTakePhotoResult = false;
	
	
	/**
	 * False while a capture or viewer result is pending; the take button and thumbnail clicks do
	 * nothing until it is true again.
	 */
	public boolean isPhotoListFinnished = true;
	
	private boolean isAllowEidt = false;
	/**
	 * Set when the view is rebuilt from saved state so the next onCannelTakePhoto skips its
	 * listener callback; that method clears it again.
	 */
	private boolean isOnDestory = false;
	/**
	 * Created on the first takePhoto only, so it keeps watching the path given at that time.
	 */
	private FileObserver observer = null;
	
	/*自定义UI引用*/
	LinearLayout lay_views;
	ImageView iv_take;
	HorizontalScrollView sv_station_view;
	/**
	 * width and height are both 80dp; space splits what is left of the screen width into four
	 * equal gaps around three thumbnails.
	 */
	private int space;
	private int width;
	private int height;
	
	//当前任务
	StopTask task;
	
	WaterParams wm = new WaterParams();
	 
	//照片组件加载监听
	PhotoListLoadListener loadedListenner;
	
	/**拍照场景类型*/
	private ActionType actionTag = null;
	
	/**
	 * Fix recorded by the FileObserver when the photo file is written; cleared at each capture
	 * start so an older fix is not attached to a new photo.
	 */
	Point location;
	
	/**
	 * Photos that got a valid fix; while it is empty, a failed fix shows a toast for StopTask and
	 * NewStopBorad.
	 */
	private List<StationPhoto> firstLocationPhotos;
	
	private Dialog alertDialog;
	
	/**
	 * Latest values computed in onSensorChanged; the FileObserver copies them into currentAngle
	 * and currentDirection when the file is written.
	 */
	float angle;
	float direction;
	
	/**
	 * Snapshot from the moment the photo was saved; copied into the new StationPhoto.
	 */
	float currentAngle;
	float currentDirection;

	/**
	 * Posts the delayed scroll so it runs after the new thumbnail is laid out.
	 */
	Handler handler = new Handler();
	
	Dialog reTakePhotoDialog = null;
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is expected to put iv_take inside lay_views as its last child, since new
		// thumbnails go in at childCount - 1.
		View view = inflater.inflate(R.layout.fragment_station_take_photo, null);
		/*绑定自定义UI*/
		lay_views = (LinearLayout) view.findViewById(R.id.lay_views);
		sv_station_view = (HorizontalScrollView) view.findViewById(R.id.sv_station_view);
		iv_take = (ImageView) view.findViewById(R.id.iv_take);
		iv_take.setOnClickListener(this);
		iv_take.setVisibility((isAllowEidt && photoList.size() < maxPhotoNum)?View.VISIBLE:View.INVISIBLE);
		
		FragmentActivity activity = getActivity();
		
		// Created once and reused for every thumbnail load in this fragment.
		if(query == null && activity != null)
		{
			query = new AQuery(activity);
		}
		
		if(activity != null)
		{
			sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			// Current task read from preferences; used for the StopTask distance check, the
			// first-photo flag and the thumbnail click gate.
			task =  StationPrefUtils.getCurrentTask(activity.getApplicationContext());
			/*动态的设置容器的宽度*/
			int totalWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			width = PublicUtil.dip2px(activity.getApplicationContext(), 80);
			height = PublicUtil.dip2px(activity.getApplicationContext(), 80);
			// Example: a 1080px wide screen with 80dp = 240px gives (1080 - 720) / 4 = 90px
			// between and around three thumbnails.
			space = (totalWidth - width* 3)/4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			params.leftMargin = space;
			iv_take.setLayoutParams(params);
		}
		
		// A non-null bundle means the fragment is being recreated, so the saved fields and photo
		// list are restored here.
		if(savedInstanceState != null)
		{
			isOnDestory = true;
		    isNeedLocation = savedInstanceState.getInt("isNeedLocation");
			photoType = savedInstanceState.getInt("photoType");
			maxPhotoNum = savedInstanceState.getInt("maxPhotoNum");
			isCallForResult = savedInstanceState.getBoolean("isCallForResult");
			isCallTakePhotoResult = savedInstanceState.getBoolean("isCallTakePhotoResult");
			isPhotoListFinnished = savedInstanceState.getBoolean("isPhotoListFinnished");
			isAllowEidt = savedInstanceState.getBoolean("isAllowEidt");
			path = savedInstanceState.getString("path");
			// Skipped when the viewer was open, because onActivityResult will replace the list
			// anyway.
			if(!isCallForResult)
			{
				StationPhotoListDto dto = GsonUtils.fromJson(savedInstanceState.getString("Dto"),StationPhotoListDto.class);
				if(dto != null)
				{
					//在横切换屏的时候，会出现之后的情况
					LogUtil.i("Test", "被回收了...");
					List<StationPhoto> list = dto.list;
					if(list != null && list.size() > 0)
					{
						photoList.addAll(dto.list);
						// Runs before query may be set if there was no activity, and inserts each
						// restored photo before the take button.
						initPhotos();
					}
				}
			}
			// No capture was pending, so the round trip counts as finished and the listener is
			// told right away.
			if(!isCallTakePhotoResult)
			{
				Log.i("Test", "json--------");
				isPhotoListFinnished = true;
				if(loadedListenner != null)
				{
					Log.i("Test", "loadedListenner---");
					loadedListenner.loadedCallBack(photoType);
				}
			}
		}
		// Cleared after restore so a later rebuild does not skip loading the saved list again.
		isCallForResult = false;
		
		return view;
	}
	
	
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}
	
	/**
	 * 初始化照片组件，同时加载自定义UI
	 */
	public void initPhotos()
	{
		// Missing UUIDs are filled in so every thumbnail can be tagged and matched on retake;
		// firstLocationPhotos is reset first because reStorePhoto adds to it without a null check.
		List<StationPhoto> photos = photoList;
		if(photos == null)
		{
			return;
		}
		int size = photos.size();
		firstLocationPhotos = new ArrayList<StationPhoto>();
		
		for(int i=0;i<size;i++)
		{
			if(TextUtils.isEmpty(photoList.get(i).UUID))
			{
				photoList.get(i).UUID = UUID.randomUUID().toString();
			}
			reStorePhoto(photoList.get(i));
		}
		// Only an exact match with the cap removes the button from the layout; notifyData and
		// clearPhotoViews add it back.
		if(size == maxPhotoNum)
		{
			iv_take.setVisibility(View.GONE);
			lay_views.removeView(iv_take);
		}
		else
		{
			iv_take.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void onResume()
	{
		super.onResume();
	}

	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	
	public void onDetach()
	{
		super.onDetach();
	}

	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * uuid is "-1" from the take button and an existing photo UUID from a retake; isReTakeCallBack
	 * uses it to decide between replacing and adding.
	 */
	public void takePhoto(final String uuid)
	{
		final BasePhotoActivity activity = (BasePhotoActivity)getActivity();
		if(activity == null)
		{
			return ;
		}
		// A photo path is required before anything starts; the observer and PhotoParams both use
		// it.
		if(TextUtils.isEmpty(path))
		{
			//这里一定不能为空哦
			CommonToast.showShortToast("照片路径不能为空");
			return ;
		}
		if(loadedListenner != null)
		{
			loadedListenner.openCarmer();
		}
		//注册监听器
		if(sm != null)
		{
			// The orientation sensor is only registered for the duration of a capture;
			// onTakePhotoResult unregisters it.
			Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			sm.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		PhotoParams photoParams = new PhotoParams();
		photoParams.isOnlyPhoto = 1;
		photoParams.UUID = uuid;
		// The file name is the current time in milliseconds plus ".jpg", so each capture gets a
		// fresh name in the same directory.
		photoParams.fileName = System.currentTimeMillis() + ".jpg";
		photoParams.path = path ;
		
		photoParams.photoSize = PhotoSize.M;
		photoParams.waterParams = wm;
		// The host activity receives photoType and this fragment's tag before the camera starts.
		activity.currentPhotoType = photoType;
		if(!TextUtils.isEmpty(getTag()))
		{
			activity.tag = this.getTag();
		}
		activity.startTakePhoto(photoParams);
		// From here the fragment is waiting: clicks are blocked until a result, a cancel or a
		// failure sets isPhotoListFinnished again.
		isCallTakePhotoResult = true;
		isPhotoListFinnished = false;
		isOnDestory = false;
		location = null;
		
		//开始监听文件变化
		setFilePath(path);
	}
	
	
	/**
	 * 大图返回的示例，大图的UUID，score,status
	 * @param photoResult
	 */
	public void onTakePhotoResult(PhotoResult photoResult)
	{
		//取消动态监听
		if(sm != null)
		{
			// Sensor updates stop on every result, including failures, so the snapshot values no
			// longer change.
			sm.unregisterListener(this);
		}
		
		// A null result or a negative status ends the pending state without touching the list.
		if(photoResult == null || photoResult.getStatus() < 0)
		{
			isPhotoListFinnished = true;
			if(loadedListenner != null)
			{
				loadedListenner.loadedCallBack(photoType);
			}
			return;
		}
		
		final BasePhotoActivity activity = (BasePhotoActivity)getActivity();
		if(activity == null)
		{
			CommonToast.showShortToast("参数错误");
			isPhotoListFinnished = true;
			if(loadedListenner != null)
			{
				loadedListenner.loadedCallBack(photoType);
			}
			return;
		}
		
		/*判断是否为重拍回来的*/
		if(isReTakeCallBack(photoResult))
		{
			LogUtil.i("Test", "重拍的，不能添加新的view");
			reLoadImageView(photoResult);
			return;
		}
		
		// Counted before adding, so index - 1 puts the new thumbnail just before the take button;
		// with the button and two thumbnails, count is 3 and the insert goes at 2.
		int index = lay_views.getChildCount();
		PhotoLayout lay = new PhotoLayout(activity);
		
		final ImageView imageView = lay.getImageView();
		final LinearLayout lay_status = lay.getLay_status();
		imageView.setId(imagViewId);
		imageView.setOnClickListener(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		//拿到缩略图地址，并显示缩略图
		
		if(location == null)
		{
			// Falls back to a live fix when the FileObserver recorded none.
			location = MLocationManager.getInstance(activity.getApplicationContext()).getRealTimeLocation(true);
		}
		// A latitude above 15 is treated as a valid fix here and in the other checks; one
		// analytics event is logged for a fix and another for none.
		if(location != null && location.getLatitude() > 15d)
		{
			UmengUtil.onEvent(activity.getApplicationContext(), "0003");
		}
		else
		{
			UmengUtil.onEvent(activity.getApplicationContext(), "0004");
		}
		File file = new File(photoResult.getSourceFileName());
		// Decodes the saved file scaled to 80dp; the photo record is only created in the callback,
		// after decoding.
		query.id(imageView).image(file, true, PublicUtil.dip2px(ConApplication.getContext(), 80),new BitmapAjaxCallback() {
			
			protected void callback(String fileName,final ImageView iv, Bitmap bitmap,AjaxStatus status) 
			{
				// With no photo type, the round trip ends without recording anything.
				if(photoType == -1)
				{
					isPhotoListFinnished = true;
					if(loadedListenner != null)
					{
						loadedListenner.loadedCallBack(photoType);
					}
					return;
				}
				StationPhoto photo = new StationPhoto();
				photo.UUID = UUID.randomUUID().toString();
		    	lay.setTag(photo.UUID);
				photo.path = "";
				photo.fileName = fileName;
				photo.photoType = photoType;
				photo.angle = (int)currentAngle;
				photo.orientation = (int)currentDirection;
	
				// A valid fix fills position, accuracy, time and path and hides the status badge;
				// without one, path stays empty.
				if(location != null && location.getLatitude() > 15d)
				{
					photo.accuracy = (int) location.getAccuary();
					photo.x = location.getLongitude();
					photo.y = location.getLatitude();
					photo.path = path;
					photo.time = location.getTime();
					lay_status.setVisibility(View.GONE);

					if(firstLocationPhotos == null)
					{
						firstLocationPhotos = new ArrayList<StationPhoto>();
					}
					firstLocationPhotos.add(photo);
					
					
					if(actionTag != null)
					{
						if(actionTag == ActionType.StopBorad || actionTag == ActionType.StopTask || actionTag == ActionType.NewStopBorad)
						{
							double distance = 0;
							if(actionTag == ActionType.NewStopBorad)
							{
								//新增站牌
								StationNewLineActivity al = (StationNewLineActivity) activity;
								distance = PublicUtil.getDistance(al.currentBoard.currentStationX,al.currentBoard.currentStationY, photo.x,photo.y);
							}
							else if(actionTag == ActionType.StopTask)
							{
								//站点
								distance = PublicUtil.getDistance(task.x,task.y, photo.x,photo.y);
							}
							
							//保存多一个参数，判断是否第一次拍照，
							boolean isFirstPhoto = StationPrefUtils.getStationTaskIsFirstPhoto(getContext(), ConApplication.getUserInfo(), task.taskStationId);
							if(isFirstPhoto)
							{
								//首次拍照，第一张是修改前的站牌，
								StationPrefUtils.setStationTaskIsNotFirstPhoto(getContext(), ConApplication.getUserInfo(), task.taskStationId, false);
								// Shown only when the photo is more than 30 from the board or task
								// station, as measured by PublicUtil.getDistance.
								if(distance > 30)
								{
									//aler提示
									alertDialog = CustomDialog.createOneButtonDialog(getActivity(), "您采集任务的方向疑似错误，请确认站牌上的位置是否与任务方向一致", "确定", 
											new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
												}
											}, false);
									alertDialog.show();
								}
							}
						}
					}
				}
				else
				{
					//是否需要显示定位状态
					if(isNeedLocation == 1)
					{
						lay_status.setVisibility(View.VISIBLE);
					}
					
					//判断之前是否拍照过，如果拍照过，就不管了
					if(actionTag != null)
					{
						
						// The location failure toast appears only while no photo in this strip has
						// had a valid fix.
						if(firstLocationPhotos == null ||  firstLocationPhotos.size() == 0)
						{
							if(actionTag == ActionType.NewStopBorad)
							{
								StationNewLineActivity al = (StationNewLineActivity) activity;
								StopBoard board = al.currentBoard;
								CommonToast.ShowLongToast("新增站牌拍摄定位失败，请重启GPS后再次拍照");
							}
							else if(actionTag == ActionType.StopTask)
							{
								CommonToast.showShortToast("站点图片"+task.stationName+"拍摄定位失败，请重启GPS后再次拍照");
							}
						}
					}
				}
				
				LogUtil.i("Test", "当前照片得分:" + photoResult.getScore());
				// Scores under 100 offer a retake of this photo by its UUID.
				if(photoResult.getScore() < 100)
				{
					//照片不清晰，提示重拍
					showRetakePhotoDialog(photo.UUID);
				}
				else if(photoResult.getScore() < 100)
				{
					showRetakePhotoDialog(photo.UUID);
				}
				// The record is tagged on the image so a click can pass it to the viewer.
				iv.setTag(photo);
				//添加到集合
				photoList.add(photo);
				isPhotoListFinnished = true;
				if(loadedListenner != null)
				{
					loadedListenner.loadedCallBack(photoType);
				}
				query.id(iv).image(bitmap);
				
				/*动态添加布局*/
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
				params.leftMargin = space;
				lay.setLayoutParams(params);
				lay_views.addView(lay,index - 1);
			
				// With more than two photos in a strip allowed past three, the strip scrolls
				// toward its end so the newest thumbnail is visible.
				if(photoList.size() > 2 && maxPhotoNum > 3)
				{
	        		handler.postDelayed(new Runnable() 
	        		{
						@Override
						public void run() {
		        			sv_station_view.scrollTo(2000, 0);
						}
					},2);
				}
			
				if(photoList.size() == maxPhotoNum)
				{
					iv_take.setVisibility(View.GONE);
				}
			}
		}, FilesUtils.getByteCount(photoResult.getSourceFileName()));
	}
	
	/**
	 * 是否是重拍返回结果
	 * @param result
	 * @return
	 */
	private boolean isReTakeCallBack(PhotoResult result)
	{
		// On a match, the entry's fileName is switched to the new file before returning true, so
		// reLoadImageView loads the retaken image.
		String uuid = result.getUUID();
		if(TextUtils.isEmpty(uuid))
		{
			return false; 
		}
		for(StationPhoto photo : photoList)
		{
			if(photo.UUID.equals(uuid))
			{
				photo.fileName = result.getSourceFileName();
				LogUtil.i("Test", "替换照片路径成功");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 重拍之后的返回，不需要添加新的view
	 * @param result
	 */
	private void reLoadImageView(PhotoResult result)
	{
		// The pending state ends before the view is refreshed, and the number of thumbnails stays
		// the same.
		isPhotoListFinnished = true;
		if(loadedListenner != null)
		{
			loadedListenner.loadedCallBack(photoType);
		}
		String uuid = result.getUUID();
		int count = lay_views.getChildCount();
		// A retake uses the fix carried in the result, not the FileObserver snapshot, and takes
		// the angle from that fix.
		Point location = (Point)result.getLocation();
		for(int i=0;i<count;i++)
		{
			// The take button has no tag, so it is skipped.
			String tag = (String) lay_views.getChildAt(i).getTag();
			if(tag == null)
			{
				continue;
			}
			if(tag.equals(uuid))
			{
				PhotoLayout layout = (PhotoLayout) lay_views.getChildAt(i);
				ImageView iv = layout.getImageView();
				LinearLayout lay_status = layout.getLay_status();
				
				//取到要重拍的对象
				for(StationPhoto photo : photoList)
				{
					if(photo.UUID.equals(uuid))
					{
						String path = photo.fileName;
						if(location != null && location.getLatitude() > 15d)
						{
							//如果定位成功，更新位置信息
							photo.accuracy = (int) location.getAccuary();
							photo.x = location.getLongitude();
							photo.y = location.getLatitude();
							photo.angle = (int) location.getAngle();
							photo.time = location.getTime();
							lay_status.setVisibility(View.GONE);
						}
						File file = new File(path);
						query.id(iv).image(file, true, PublicUtil.dip2px(ConApplication.getContext(), 80),new BitmapAjaxCallback() {
							
							protected void callback(String fileName,final ImageView iv, Bitmap bitmap,
									AjaxStatus status) {
								query.id(iv).image(bitmap);
							}
						}, FilesUtils.getByteCount(path));
						break;
					}
				}
				break;
			}
		}
		LogUtil.i("Test", "当前照片得分:" + result.getScore());
		// A retake that still scores under 100 offers another retake, so the loop continues until
		// the score passes or the user cancels.
		if(result.getScore() < 100)
		{
			//照片不清晰，提示重拍
			showRetakePhotoDialog(result.getUUID());
		}
		else if(result.getScore() < 100)
		{
			showRetakePhotoDialog(result.getUUID());
		}
	}

	
	public void setActionTag(ActionType tag)
	{
		this.actionTag = tag;
	}
	
	/**
	 * 恢复拍照动作 当从activity 返回时，注意静照的顺序
	 * @param station
	 */
	public void reStorePhoto(StationPhoto station)
	{
		// Entries without a fileName are kept in photoList but get no thumbnail.
		final BasePhotoActivity activity = (BasePhotoActivity)getActivity();
        if(activity == null || TextUtils.isEmpty(station.fileName))
        {
        	return;
        }
        int index = lay_views.getChildCount();
    	PhotoLayout layout = new PhotoLayout(activity);
    	layout.setTag(station.UUID);
    	if(isNeedLocation == 1)
    	{
    		layout.getLay_status().setVisibility(View.VISIBLE);
		}
		ImageView iv = layout.getImageView();
		LinearLayout lay_status = layout.getLay_status();
    	
    	// Requires firstLocationPhotos to be non-null; initPhotos creates it before calling here.
    	if(station.y > 15d)
    	{
    		//定位成功
    		firstLocationPhotos.add(station);
    		lay_status.setVisibility(View.GONE);
    	}
    	else
    	{
    		//判断是否需要显示定位状态
    		if(isNeedLocation == 1)
    		{
    			lay_status.setVisibility(View.VISIBLE);
    		}
    	}
    	iv.setTag(station);
    	iv.setId(imagViewId);
    	iv.setScaleType(ImageView.ScaleType.FIT_XY);
    	iv.setOnClickListener(this);
    	/*动态添加布局*/
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		params.leftMargin = space;
    	layout.setLayoutParams(params);
		// Inserted before the take button, so restored photos keep their list order.
		lay_views.addView(layout, index -1);
		
		File file = new File(station.fileName);
		query.id(iv).image(file, true, PublicUtil.dip2px(ConApplication.getContext(), 80),new BitmapAjaxCallback() {
			protected void callback(String fileName,final ImageView iv, Bitmap bitmap,
					AjaxStatus status) {
				// Without a photo type the thumbnail stays empty.
				if(photoType == -1)
				{
					return;
				}
				query.id(iv).image(bitmap);
			}
		}, FilesUtils.getByteCount(station.fileName));
		
	}

	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.iv_take:
				// New captures pass "-1" so the result is added as a new photo.
				if(isPhotoListFinnished)
				{
					takePhoto("-1");
				}
				break;
			case imagViewId://查看大图
				// The checks run in order: no pending round trip, a photo path, a task that is not
				// yet saved, editing allowed, and a photo in the view's tag.
				if(!isPhotoListFinnished)
				{
					//避免同时访问一个对象
					return;
				}
				
				//如果拍摄文件为空，则不能查看图片
				if(TextUtils.isEmpty(path))
				{
					return;
				}
				
				//没有任务或任务已经保存时不支持查看照片
				if(task == null || task.taskStatus > 0)
				{
					CommonToast.showShortToast("保存任务后不可查看大图");
					return ;
				}
				
				if(!isAllowEidt)
				{
					return;
				}
				StationPhoto  station = (StationPhoto)v.getTag();
				if(station == null)
				{
					return;
				}
				FragmentActivity activity = getActivity();
				if(activity == null)
				{
					return;
				}
				
				StationPhotoListDto dto = new StationPhotoListDto();
				dto.list = photoList;
				String json = GsonUtils.toJson(dto);
				// The viewer gets the whole list plus the position of the tapped photo.
				int indexs = photoList.indexOf(station);
				Intent intent = new Intent(getActivity(),StationLookPhotoActivity.class);
				intent.putExtra("photoList", json);
				intent.putExtra("currentIndexs", indexs);
				intent.putExtra("path", path);
				intent.putExtra("soureActivity", activity.getClass().getName());
				// The request code is not checked in onActivityResult; any result is treated as
				// the viewer's.
				startActivityForResult(intent, 65);
				// Blocks further clicks until onActivityResult resets the flag.
				isCallForResult = true;
				isPhotoListFinnished = false;
				break;
			default:
				break;
		}	
	}
	
	/**
	 * Removes every child, adds the button back, then re-adds a thumbnail per entry so views match
	 * the returned list.
	 */
	public void notifyData()
	{
		//每次返回后必须刷新所有元素，不然的话，结果集和视图就不一致了
		lay_views.removeAllViews();
		//必须添加拍照的按钮，添加之前，必须先清除，不然的话就会重复添加
		lay_views.addView(iv_take);
		//初始化视图
		initPhotos();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("Test",photoType+"_f_onActivityResult--->");
		isCallForResult = false;
		// With no data the list and views stay as they were and the listener is not called.
		if(data == null)
		{
			isPhotoListFinnished = true;
			return;
		}
		String json = data.getStringExtra("photoList");
		StationPhotoListDto dto = GsonUtils.fromJson(json,StationPhotoListDto.class);
		if(dto != null)
		{
			// The returned list replaces the current one completely, including removals made in
			// the viewer.
			photoList.clear();
			List<StationPhoto> list = dto.list;
			if(list != null && list.size() > 0)
			{
				
				photoList.addAll(dto.list);
			}
			
			/*刷新视图*/
			notifyData();
			iv_take.setVisibility((isAllowEidt && photoList.size() < maxPhotoNum)?View.VISIBLE:View.INVISIBLE);
			isPhotoListFinnished = true;
			if(loadedListenner != null)
			{
				loadedListenner.loadedCallBack(photoType);
			}
			// The viewer may return the UUID and score of a retake it did; the retake check runs
			// on them.
			isNeedReTakePhoto(data.getStringExtra("UUID"),data.getIntExtra("Score", 0));
		}
	}
	
	/**
	 * 是否需要重拍
	 */
	private void isNeedReTakePhoto(String uuid,int score)
	{
		// A score of 0 is also the default when the extra is missing, so it is treated as no
		// retake data.
		if(TextUtils.isEmpty(uuid) || score == 0)
		{
			return ;
		}
		LogUtil.i("Test", "当前照片得分:" + score);
		if(score < 100)
		{
			//照片不清晰，提示重拍
			showRetakePhotoDialog(uuid);
		}
		else if(score < 100)
		{
			showRetakePhotoDialog(uuid);
		}
		return ;
	}

	/**
	 * 清除该组件中所有图片视图
	 */
	public void clearPhotoViews()
	{
		// Leaves only the take button; photoList itself is not changed.
		lay_views.removeAllViews();
		lay_views.addView(iv_take);
	}
	/**
	 * 横竖切换屏时 保存组员变量的值
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("photoType", photoType);
		outState.putInt("isNeedLocation", isNeedLocation);
		outState.putInt("maxPhotoNum", maxPhotoNum);
		outState.putBoolean("isCallForResult", isCallForResult);
		outState.putBoolean("isCallTakePhotoResult", isCallTakePhotoResult);
		outState.putBoolean("isPhotoListFinnished", isPhotoListFinnished);
		outState.putBoolean("isAllowEidt", isAllowEidt);
		outState.putString("path", path);
		StationPhotoListDto dto = new StationPhotoListDto();
		dto.list = photoList;
		// The list is stored as JSON under "Dto" and read back in onCreateView when no viewer
		// result is pending.
		outState.putString("Dto", GsonUtils.toJson(dto));
	}
	
	public List<StationPhoto> getPhotoList()
	{
		return photoList;
	}

	public boolean isAllowEidt()
	{
		return isAllowEidt;
	}

	public void setAllowEidt(boolean isEidt)
	{
		this.isAllowEidt = isEidt;
		// Needs the view to exist, since it updates the take button directly.
		iv_take.setVisibility((isAllowEidt && photoList.size() < maxPhotoNum)?View.VISIBLE:View.INVISIBLE);
	}

	public void setPhotoList(List<StationPhoto> photoList)
	{
		// Replaces the list reference without rebuilding views; notifyData or initPhotos must run
		// to show it.
		this.photoList = photoList;
	}
	
	/**
	 * 监听文件的变化
	 */
	public  void setFilePath(String filePath)
	{
		if(observer == null)
		{
			//只关心文件是否被修改
			observer = new FileObserver(filePath) {
				@Override
				public void onEvent(int event, String path) {
					// Only file modifications count, and PublicUtil.isFastDoubleClick throttles
					// repeated events for one write.
					if(event != FileObserver.MODIFY || PublicUtil.isFastDoubleClick())
					{
						return ;
					}
					final FragmentActivity activity = getActivity();
					if(activity == null)
					{
						return;
					}
					
					//文件被修改，记录当前的定位和方向
					location = MLocationManager.getInstance(activity.getApplicationContext()).getRealTimeLocation(true);
					
					currentAngle = angle;
					currentDirection = direction;
				}
			};
			observer.startWatching();
		}
	}
	
	public PhotoListLoadListener getLoadedListenner() {
		return loadedListenner;
	}

	public void setLoadedListenner(PhotoListLoadListener loadedListenner) {
		this.loadedListenner = loadedListenner;
	}
	
	public void onCannelTakePhoto()
	{
		//在这个地方，标记照片已经回来了，
		if(!isOnDestory)
		{
			if(loadedListenner != null)
			{
				loadedListenner.loadedCallBack(photoType);
			}
		}
		isOnDestory = false;
	}
	
	/**
	 * 传感器方向变化监听
	 */
	public void onSensorChanged(SensorEvent event) {
		// Orientation values are azimuth (x), pitch (y) and roll (z) in degrees.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            //绕Z周旋转的角度，表示手机顶部的方向
        	float x = event.values[SensorManager.DATA_X];
            //绕X轴旋转的角度
            float y = event.values[SensorManager.DATA_Y];
            //绕y轴旋转的角度
            float z = event.values[SensorManager.DATA_Z];
            float newY=0;
            // A roll beyond 45 degrees either way means the phone is held sideways, so the azimuth
            // is shifted by 90 degrees and wrapped; for example x = 300 and z = 60 give 390,
            // wrapped to 30.
            if(z > 45 || z < -45)
            {
				if(z > 0)
            	{
            		direction = x + 90;
            		if(direction > 360)
            		{
            			direction = direction - 360;
            		}
            		if(y<0&&y>-90)
            		{
            			angle = -1*(90-z);
            		}
            		else if(y<-90&&y>-180)
            		{
            			angle = (90 - z);
            		}
            	}
            	else
            	{
            		direction = x - 90;
            		if(direction < 0)
            		{
            			direction = direction + 360;
            		}
            		
            		if(y > 0&& y < 90){
            			angle = -1 * (z + 90);
            		}
            		else if(y >90&& y < 180)
            		{
            			angle =  z + 90 ;
            		}
            	}
             }
             else
             {
            	 // Held upright, the direction is the azimuth and the angle comes from pitch: y =
            	 // -30 gives -60, y = 30 gives -60, and y = -120 gives 30. Exactly -90, 90 or ±180
            	 // leave the angle unchanged.
            	 direction = x;
            	 if(y > -90 && y < 90)
             	 {
            		if(y < 0)
            		{
             			newY =-90-y;
            		}
             		else{
             			newY =y-90;
             		}
                 	angle = newY;
             	 }
             	 else if (y>-180&&y<-90)
             	 {
            		newY = -1 * (y + 90);
                 	angle = newY;
             	 }
             	 else if(y>90&&y<180)
             	 {
             		newY = -1 * (90 - y);
                 	angle = newY;
             	 }
             }
        }
		
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * 确认重拍对话框
	 */
	private void showRetakePhotoDialog(final String uuid)
	{
		if(getActivity() == null)
		{
			return;
		}
		// The confirm button starts a retake with the same UUID; the cancel button only closes the
		// dialog.
		reTakePhotoDialog = CustomDialog.createCustomDialog(getActivity(), "照片不清晰,请重新拍摄", 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						retakePhoto(uuid);
					}
				}, "确认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!getActivity().isFinishing())
						{
							reTakePhotoDialog.cancel();
						}
					}
				}, "取消", false, null);
		if(!getActivity().isFinishing())
		{
			reTakePhotoDialog.show();
		}
	}
	
	/**
	 * Closes the dialog, then starts a capture with the existing UUID so the result replaces that
	 * photo.
	 */
	private void retakePhoto(String uuid)
	{
		if(!getActivity().isFinishing() && reTakePhotoDialog.isShowing())
		{
			reTakePhotoDialog.cancel();
		}
		takePhoto(uuid);
	}
	
}
