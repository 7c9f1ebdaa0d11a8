/*
 * Shows a swipeable full-screen set of photos, received as a JSON PhotoListDto, and lets the user
 * delete the current photo or retake it. A retake starts the camera flow inherited from
 * TakePhotoActivity. While it runs, an orientation sensor keeps angle and direction current, and a
 * FileObserver on the photo folder copies them and the location when a file is written.
 * onTakePhotoResult then puts the new file and its metadata in place of the old photo. Every exit
 * path returns the list as JSON under "photoList": RESULT_FIRST_USER for back or delete-all, and
 * RESULT_CANCELED plus UUID and Score after a retake. onSaveInstanceState keeps this state across
 * recreation.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collection.busline.bean.Photo;
import com.sh.collection.busline.bean.PhotoListDto;
import com.sh.collectiondata.ui.widget.photoview.HackyViewPager;
import com.sh.collectiondata.ui.widget.photoview.PhotoView;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LookPhotoActivity extends TakePhotoActivity implements ViewPager.OnPageChangeListener, SensorEventListener,View.OnClickListener {
	SamplePagerAdapter adapter;
	private HackyViewPager mViewPager;
	SensorManager sm;

	private List<Photo> photoList = new ArrayList<Photo>();
	AQuery query = new AQuery(this);
	TextView tv_index;
	Button bt_delete;
	Button bt_reTakePhoto;
	ImageView iv_back;
	/**
	 * Index of the photo being retaken; -1 means no retake is running, and onTakePhotoResult then
	 * ignores results.
	 */
	int reTakeIndex = -1;
	/**
	 * Page to open first, read only from the intent; it is not part of the saved state.
	 */
	int currentIndexs = -1;
	/**
	 * currentAngle and currentDirection are snapshots, taken when a file is written or a result
	 * arrives; angle and direction below are rewritten on every sensor event.
	 */
	float currentAngle;
	float currentDirection;
	float angle;
	float direction;
	private static final String ISLOCKED_ARG = "isLocked";
	private Dialog mDialog;
	/**
	 * A value of 1 makes the screen view-only: delete and retake buttons are hidden and never
	 * shown again.
	 */
	int allowEdit = -1;
	String path;
	/**
	 * Fully qualified class name loaded with Class.forName for every result intent; if it cannot
	 * be loaded, the exception is swallowed and the activity stays open.
	 */
	String soureActivity = "";
	/**
	 * Becomes 1 when a retake starts; while it is 1 the window is kept on and made fully
	 * transparent.
	 */
	int takeType = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_photo);
		creatDialog();
		 sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		String photoStr = null;
		// Saved state takes priority over the intent; the list is read from "Dto" here but from
		// "photoList" in the intent.
		if (savedInstanceState != null) {
			photoStr = savedInstanceState.getString("Dto");
			soureActivity = savedInstanceState.getString("soureActivity");
			path = savedInstanceState.getString("path");
			reTakeIndex = savedInstanceState.getInt("reTakeIndex", -1);
			takeType = savedInstanceState.getInt("takeType", -1);
			allowEdit = savedInstanceState.getInt("AllowEdit", -1);
		} else {
			Intent intent = getIntent();
			photoStr = intent.getStringExtra("photoList");
			soureActivity = intent.getStringExtra("soureActivity");
			path = intent.getStringExtra("path");
			currentIndexs = intent.getIntExtra("currentIndexs", -1);
			allowEdit = intent.getIntExtra("AllowEdit", -1);
		}

		// Only text containing "{" is parsed; anything else leaves the list empty.
		if (!TextUtils.isEmpty(photoStr) && photoStr.contains("{")) {

			PhotoListDto busLineDataDto = GsonUtils.fromJson(photoStr,
					PhotoListDto.class);
			if (busLineDataDto != null) {
				List<Photo> plist = busLineDataDto.list;
				if (plist != null && plist.size() > 0) {
					photoList.addAll(plist);
				}
			}

		}

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		tv_index = (TextView) findViewById(R.id.tv_index);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_reTakePhoto = (Button) findViewById(R.id.bt_reTakePhoto);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_reTakePhoto.setOnClickListener(this);
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(this);
		// The label is 1-based: currentIndexs 2 with five photos shows "3/5".
		if (currentIndexs > -1) {
			mViewPager.setCurrentItem(currentIndexs);
			tv_index.setText((currentIndexs + 1) + "/" + photoList.size());
		} else {
			tv_index.setText("1/" + photoList.size());
		}
		// Assigning flags replaces every other window flag with FLAG_KEEP_SCREEN_ON; alpha 0 hides
		// this window while a restored retake is still running.
		if (takeType == 1) {
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			attributes.alpha = 0;
			window.setAttributes(attributes);
		}
		if(allowEdit == 1) {
			bt_reTakePhoto.setVisibility(View.GONE);
			bt_delete.setVisibility(View.GONE);
		}

	}

	/**
	 * Removing a photo only changes the list; the image file stays on disk.
	 */
	private void creatDialog() {
		mDialog = CustomDialog.createCustomDialog(this, "照片删除后不可恢复，是否删除？",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						mDialog.dismiss();
						int currntIndex = mViewPager.getCurrentItem();

						if (photoList.size() > currntIndex) {
							Photo photo = photoList.get(currntIndex);
							photoList.remove(currntIndex);

						}

						// Setting the adapter again makes the pager rebuild every page, because
						// the adapter does not report changed positions on its own.
						mViewPager.setAdapter(adapter);
						// With no photos left, the empty list goes back to the caller and the
						// activity closes.
						if (photoList == null || photoList.size() == 0) {

							PhotoListDto dto = new PhotoListDto();
							dto.list = photoList;
							String jsonStr = GsonUtils.toJson(dto);
							try {
								Intent intent = new Intent(LookPhotoActivity.this,
										Class.forName(soureActivity));
								intent.putExtra("photoList", jsonStr);
								setResult(Activity.RESULT_FIRST_USER, intent);
								finish();
							} catch (Exception e) {
							}

						} else if (photoList.size() == 1) {
							mViewPager.setCurrentItem(0);
							tv_index.setText("1/" + photoList.size());
						} else {
							// Moves one page back: deleting index 3 of five leaves four, selects
							// index 2, and shows "3/4".
							if (currntIndex > 0) {
								mViewPager.setCurrentItem(currntIndex - 1);
								tv_index.setText(currntIndex  + "/"
										+ photoList.size());
							} else if (currntIndex == 0) {
								tv_index.setText("1/" + photoList.size());

							}

						}
					}
				}, "删除", new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						mDialog.dismiss();

					}
				}, "取消", false, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate window setup on every resume while a retake is running.
		if (takeType == 1) {
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			attributes.alpha = 0;
			window.setAttributes(attributes);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result means the camera flow ended without a photo, so retake mode is cleared
		// and the window is made opaque again.
		if (resultCode != Activity.RESULT_OK) {
			takeType = 0;
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();

			attributes.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			attributes.alpha = 1.0f;
			window.setAttributes(attributes);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_delete:
			mDialog.show();
			break;
		case R.id.iv_back:
			pressKeyBack();
			break;
		case R.id.bt_reTakePhoto:
			// The retake needs a target folder in path; without one the button does nothing.
			if (TextUtils.isEmpty(path))
				return;

			// Orientation updates at game rate keep angle and direction current until
			// onTakePhotoResult unregisters the listener.
			if (sm != null) {
			 Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			 sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			 takeType = 1;
			 reTakeIndex = mViewPager.getCurrentItem();
			 PhotoParams params = new PhotoParams();
			 params.isOnlyPhoto = 1;
			 // The new file is named "<current millis>.jpg" inside path.
			 params.fileName = System.currentTimeMillis() + ".jpg";
			 params.path = path;
			 params.photoSize = PhotoSize.M;
			 startTakePhoto(params);
			 // The observer starts only after the camera request, and location is cleared so a fix
			 // from earlier is not reused for this photo.
			 setFilePath(path);
			 location=null;
			break;
		}

	}

	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	/**
	 * reTakeIndex and takeType are saved so that, if the activity is recreated during the camera
	 * flow, the result can still be matched to the right photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		PhotoListDto dto = new PhotoListDto();
		dto.list = photoList;
		String jsonStr = GsonUtils.toJson(dto);

		outState.putString("Dto", jsonStr);
		outState.putString("soureActivity", soureActivity);
		outState.putString("path", path);
		outState.putInt("reTakeIndex", reTakeIndex);
		outState.putInt("takeType", takeType);
		outState.putInt("AllowEdit", allowEdit);
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		/**
		 * Each page is a new PhotoView loaded by AQuery from the photo's file, with a target width
		 * of 320dp converted to pixels.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			Photo photo = photoList.get(position);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (query != null) {
				query.id(photoView).image(new File(photo.fileName),
						PublicUtil.dip2px(ConApplication.getContext(), 320),
						FilesUtils.getByteCount(photo.fileName));
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * instantiateItem returns the view itself, so identity is the correct match, and
		 * destroyItem can remove the object directly.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Stops sensor updates first, then returns early when there is no caller class, no retake
	 * index, or the index is past the end of the list.
	 */
	@Override
	public void onTakePhotoResult(PhotoResult photo) {
	
		if (sm != null) {
			 sm.unregisterListener(this);
			}
		if (TextUtils.isEmpty(soureActivity)) {
			return;
		}
		if (reTakeIndex == -1) {
			return;
		}
		Photo amendPhoto = null;
		if (photoList.size() > reTakeIndex) {
			amendPhoto = photoList.get(reTakeIndex);
		}
		if (amendPhoto == null) {
			return;
		}

		// The old image file is deleted before the entry is pointed at the new source file.
		if (amendPhoto != null && !TextUtils.isEmpty(amendPhoto.fileName)) {
			File file = new File(amendPhoto.fileName);
			if (file.exists()) {
				file.delete();
			}
		}
		
			// A result with a location supplies the angle and orientation snapshot; without one,
			// the snapshot taken by the FileObserver is kept.
			Point location = (Point) photo.getLocation();
			if(location!=null){
				this.location=location;
				
				currentAngle=photo.getAngle();
			    currentDirection=photo.getOrientation();
				
			}
	
		amendPhoto.fileName = photo.getSourceFileName();
		
		// The live location read here replaces any location set above, so coordinates, accuracy,
		// speed and time always come from this read.
		this.location=MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
		if(this.location!=null){
			amendPhoto.accuracy=(int) (this.location.getAccuary());
			amendPhoto.x = this.location.getLongitude();
			amendPhoto.y = this.location.getLatitude();
		   amendPhoto.speed=this.location.getSpeed();
			
			amendPhoto.time =this.location.getTime();
			amendPhoto.angle=(int)currentAngle;
			amendPhoto.orientation=(int)currentDirection;
			
		}else{
			amendPhoto.accuracy=0;
			amendPhoto.x = 0;
			amendPhoto.y = 0;
			amendPhoto.time =System.currentTimeMillis();
		}

		PhotoListDto dto = new PhotoListDto();
		dto.list = photoList;
		String jsonStr = GsonUtils.toJson(dto);
		try {
			Intent intent = new Intent(LookPhotoActivity.this,
					Class.forName(soureActivity));
			intent.putExtra("photoList", jsonStr);
			// UUID and Score let the caller tell which photo was replaced and how the new one
			// scored.
			intent.putExtra("UUID",amendPhoto.UUID);
			intent.putExtra("Score", photo.getScore());
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCannelTakePhoto() {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The first page is skipped, so its retake button keeps whatever visibility it already
		// has.
		if (position == 0) {
			return;
		}
		Photo photo = photoList.get(position);
		// Photos with photoType 60 never offer a retake; other photos offer it unless the screen
		// is view-only.
		if (photo.photoType == 60) {
			bt_reTakePhoto.setVisibility(View.GONE);
		} else if (allowEdit != 1) {
			bt_reTakePhoto.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Converts the 0-based position to the 1-based label, for example position 0 of 4 shows
		// "1/4".
		tv_index.setText((position+1)+ "/" + photoList.size());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key so the list is always returned through pressKeyBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			pressKeyBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void pressKeyBack() {

		PhotoListDto dto = new PhotoListDto();
		dto.list = photoList;
		String jsonStr = GsonUtils.toJson(dto);
		// A null or unknown soureActivity makes Class.forName throw, and the catch leaves the
		// activity open without a result.
		try {
			Intent intent = new Intent(LookPhotoActivity.this,
					Class.forName(soureActivity));
			intent.putExtra("photoList", jsonStr);
			setResult(Activity.RESULT_FIRST_USER, intent);
			finish();
		} catch (Exception e) {
		}
	}

	private FileObserver observer = null;

	// 照片文件写入时记录当前位置和角度
	public void setFilePath(String filePath) {
		// Only one observer is ever created; later retakes reuse it even if a different folder is
		// passed in.
		if (observer == null) {
			observer = new FileObserver(filePath) {
				@Override
				public void onEvent(int event, String path) {
					// Runs on the observer's own thread; each write to the folder copies the live
					// location and the latest sensor angle and direction into the snapshot fields,
					// unless PublicUtil.isFastDoubleClick() returns true.
					switch (event) {
					case FileObserver.MODIFY:
						if (PublicUtil.isFastDoubleClick())
							return;
						location=MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
						currentAngle=angle;
						currentDirection=direction;
						break;
					}
				}
			};
			observer.startWatching();
		}
	}

	Point location;
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is azimuth, values[1] pitch and values[2] roll, all in degrees.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {// 270-360方向
			float angleX = event.values[0];// 绕Z轴旋转的角度
			  float angleY = event.values[1];// 绕X轴旋转的角度
			  float angleZ = event.values[2];// 绕Y轴旋转的角度
			// A roll beyond 45 degrees means the device is on its side, so the heading is shifted
			// by 90 degrees and wrapped into 0–360.
			if (Math.abs(angleZ) > 45) {//xy 方向变换

				if (angleZ > 0) {// x正方向偏0，y正方向偏90，x负方向偏180，y负方向偏270
					
					// Example: roll 60 and azimuth 300 give 390, stored as 30; roll -60 and
					// azimuth 30 give -60, stored as 300.
					direction  = angleX + 90;
					if(direction>360){
						direction=direction-360;
					}

					
					if (angleY < 0 && angleY >-90) {//(-90,0)
						// Example: roll 60 with pitch -20 gives angle -30; a pitch outside both
						// ranges leaves angle unchanged.
						angle = -(90 - angleZ);// 负值
					} else if(angleY<-90 && angleY >-180){//(-90,-180)
						angle=90-angleZ;
					}
				} else {// x正方向偏0，y正方向偏90，x负方向偏180，y负方向偏270
					direction  = angleX - 90;
					if(direction<0){
						direction=direction+360;
					}

					

					if (angleY > 0 && angleY<90) {//(0,90)
						angle = -(angleZ + 90);// 负值
					} else if(angleY>90 && angleY <180){//(90,180)
						angle=angleZ+90;
					}
					
				}
			} else {
				// Upright case: azimuth is used as is, and pitch -30 or 30 both give angle -60,
				// while pitch 0 gives -90.
				direction  = angleX;
				if(angleY>-90 && angleY<90){// (-90,0)  （0，90)
					if(angleY<0){
						angle=-90-angleY;//-
					}else {
						angle=-90+angleY;//-
					}
				}else if(angleY>-180 && angleY<-90){//绕Y轴负方向偏-180  ，(-180,-90)
					
					angle=-(90+angleY);
					
				}else if(angleY>90 && angleY<180){//(+90,180)
					
					angle=-(90-angleY);
				}
				
			

			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
