/*
 * Shows station photos, passed in as a JSON list, in a swipeable pager. The user can delete the
 * current photo, which also removes its database row, or retake it through the photo flow
 * inherited from BasePhotoActivity. A retake registers the orientation sensor and starts a
 * FileObserver on the save path; when a file there is modified, the observer snapshots location,
 * tilt angle and direction. onTakePhotoResult then swaps in the new file, records position and
 * orientation, updates the database and returns the list to the calling activity. While the camera
 * is open, takeType is 1 and the window is made transparent; this state survives recreation
 * through the saved instance bundle.
 */
package com.sh.collectiondata.ui.activity.common;

import android.content.Context;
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
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StationPhotoListDto;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.widget.photoview.HackyViewPager;
import com.sh.collectiondata.ui.widget.photoview.PhotoView;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StationLookPhotoActivity extends BasePhotoActivity implements ViewPager.OnPageChangeListener, SensorEventListener {
	private Button btnDelete;
	private Button btnRetakePhoto;
	private ImageView imgBack;
	private HackyViewPager mViewPager;

	private SamplePagerAdapter adapter;
	/**
	 * Page positions are indexes into this list. Delete and retake change it in place, and it is
	 * serialized to JSON on every exit path and on state save.
	 */
	private List<StationPhoto> photoList = new ArrayList<StationPhoto>();
	@SuppressWarnings("deprecation")
	private AQuery query = new AQuery(this);
	private TextView tvIndex;
	private SensorManager sm;

	/**
	 * Page index of the photo being retaken, or -1 when none. onTakePhotoResult ignores results
	 * while it is -1.
	 */
	private int retakeIndex = -1;
	/**
	 * Set only from the "currentIndexs" extra on a fresh start. After recreation it stays -1, so
	 * the indicator starts at "1/n".
	 */
	private int currentIndex = -1;
	/**
	 * Class name used to build the result intent. If it is empty, onTakePhotoResult returns early;
	 * if Class.forName throws, the exception is caught and the screen does not finish.
	 */
	private String soureActivity = "";
	/**
	 * Save directory for retakes and the path the FileObserver watches. When it is empty, the
	 * retake button does nothing.
	 */
	private String path;
	/**
	 * 1 while a retake launched here is in progress, 0 after a non-OK activity result, and -1
	 * before any retake.
	 */
	private int takeType = -1;
	/**
	 * The same WaterParams instance is handed to every retake.
	 */
	private WaterParams wm = new WaterParams();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the JSON photo list: the "Dto" entry on recreation, or the "photoList" extra on a
		// fresh start.
		String UUID;
		setContentView(R.layout.activity_station_look_photo);
		setUMengActivityPageName("BusLineLookPhotoActivity");
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (savedInstanceState != null) {

			UUID = savedInstanceState.getString("Dto");
			soureActivity = savedInstanceState.getString("soureActivity");
			path = savedInstanceState.getString("path");
			retakeIndex = savedInstanceState.getInt("retakeIndex", -1);
			takeType = savedInstanceState.getInt("takeType", -1);

		} else {

			Intent intent = getIntent();
			UUID = intent.getStringExtra("photoList");
			soureActivity = intent.getStringExtra("soureActivity");
			path = intent.getStringExtra("path");
			currentIndex = intent.getIntExtra("currentIndexs", -1);
		}
		// Only strings containing "{" are parsed. Anything else leaves photoList empty, and the
		// indicator then reads "1/0".
		if (!TextUtils.isEmpty(UUID) && UUID.contains("{")) {
			StationPhotoListDto dto = GsonUtils.fromJson(UUID, StationPhotoListDto.class);
			if (dto != null) {
				List<StationPhoto> list = dto.list;
				if (list != null && list.size() > 0) {
					photoList.addAll(list);
				}
			}
		}
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		tvIndex = (TextView) findViewById(R.id.tv_index);
		mViewPager.setOnPageChangeListener(this);
		btnDelete = (Button) findViewById(R.id.bt_delete);
		btnRetakePhoto = (Button) findViewById(R.id.bt_reTakePhoto);
		imgBack = (ImageView) findViewById(R.id.iv_back);

		btnDelete.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		btnRetakePhoto.setOnClickListener(this);

		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		// The page is selected after setAdapter so it exists. For example, currentIndex 2 with 5
		// photos shows "3/5".
		if (currentIndex > -1) {
			mViewPager.setCurrentItem(currentIndex);
			tvIndex.setText((currentIndex + 1) + "/" + photoList.size());
		} else {
			tvIndex.setText(1 + "/" + photoList.size());
		}
		// 如果photo标记为1,则正在进行拍照，隐藏activity
		if (takeType == 1) {
			// Overwrites all window flags with just FLAG_KEEP_SCREEN_ON and sets alpha to 0, so a
			// screen recreated mid-retake stays invisible.
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			params.alpha = 0f;
			window.setAttributes(params);
		}

	}

	@Override
	protected void onResume() {
		// Hiding is repeated on every resume because onClick sets takeType to 1 before the camera
		// opens.
		super.onResume();

		// 如果photo标记为1,则正在进行拍照，隐藏activity
		if (takeType == 1) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			params.alpha = 0f;
			window.setAttributes(params);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result means no photo came back. This stops the sensor, clears takeType and
		// restores alpha to 1 so the gallery shows again.
		if (resultCode != RESULT_OK) {
			if (sm != null) {
				sm.unregisterListener(this);
			}
			takeType = 0;
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			params.alpha = 1f;
			window.setAttributes(params);

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the sensor here too, in case a retake is still pending when the screen
		// closes.
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Location snapshot taken by the FileObserver. It is cleared before each retake, and
	 * onTakePhotoResult overwrites it with a fresh fix.
	 */
	private Point location;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.bt_reTakePhoto:
				if (TextUtils.isEmpty(path)) {
					break;
				}
				if (sm != null) {
					// Orientation readings feed angle and direction until onTakePhotoResult, a
					// cancelled retake or onDestroy unregisters the listener.
					Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				}
				// 如果photo标记为1,则正在进行拍照，隐藏activity
				takeType = 1;
				// Remembers which photo the camera result must replace.
				retakeIndex = mViewPager.getCurrentItem();
				PhotoParams photoParams = new PhotoParams();
				photoParams.waterParams = wm;
				photoParams.fileName = System.currentTimeMillis() + ".jpg";
				photoParams.path = path;
				photoParams.photoSize = PhotoSize.M;
				startTakePhoto(photoParams);
				// The observer is created only on the first call, so later calls keep watching the
				// first path given.
				setFilePath(path);
				location = null;

				break;
			case R.id.bt_delete:
				int currentPostion = mViewPager.getCurrentItem();
				// Deletes the database row by photo id before removing the entry. An out-of-range
				// position skips both steps.
				if (photoList.size() > currentPostion) {
					DBManager.deleteStopPhotoByPhotoId(photoList.get(currentPostion).id);
					photoList.remove(currentPostion);
				}

				// Setting the adapter again makes the pager rebuild its pages from the shortened
				// list.
				mViewPager.setAdapter(adapter);
				if (photoList != null && photoList.size() != 0) {
					if (photoList.size() == 1) {
						mViewPager.setCurrentItem(0);
						tvIndex.setText(1 + "/" + photoList.size());
					} else if (currentPostion > 0) {
						mViewPager.setCurrentItem(currentPostion - 1);
						tvIndex.setText((currentPostion) + "/" + photoList.size());
					} else if (currentPostion == 0) {
						tvIndex.setText(1 + "/" + photoList.size());
					}
				} else {
					// 设置点位图片数据
					StationPhotoListDto dto = new StationPhotoListDto();
					// Deleting the last photo returns the empty list to the caller and closes the
					// screen.
					dto.list = photoList;
					String json = GsonUtils.toJson(dto);
					// 跳转
					try {
						Intent intent = new Intent(StationLookPhotoActivity.this, Class.forName(soureActivity));
						intent.putExtra("photoList", json);
						setResult(RESULT_CANCELED, intent);
						StationLookPhotoActivity.this.finish();
					} catch (Exception e) {

					}
				}

				break;
			case R.id.iv_back:
				pressKeyBack();
				break;
			default:
				break;
		}

	}

	/**
	 * Builds one PhotoView per page straight from photoList, so the page count follows the list
	 * size.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			StationPhoto photo = photoList.get(position);
			photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (query != null) {
				// Loads the photo file into the new view with a target width of 320dp converted to
				// pixels.
				query.id(photoView).image(new File(photo.fileName), PublicUtil.dip2px(container.getContext(), 320), FilesUtils.getByteCount(photo.fileName));
			}
			container.addView(photoView, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the view itself, so the object can be removed directly;
			// isViewFromObject relies on the same identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private boolean isViewPagerActive() {
		// The instanceof test is also false when mViewPager is null.
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the current list under "Dto" for onCreate to restore. The retake index and
		// takeType are saved as well, so a recreated screen stays hidden and can still apply the
		// camera result.
		StationPhotoListDto dto = new StationPhotoListDto();
		dto.list = photoList;
		outState.putString("Dto", GsonUtils.toJson(dto));
		outState.putString("soureActivity", soureActivity);
		outState.putString("path", path);
		outState.putInt("retakeIndex", retakeIndex);
		outState.putInt("takeType", takeType);
	}

	@Override
	public void onTakePhotoResult(PhotoResult photoResult) {
		// The sensor is stopped first, before any of the early returns.
		if (sm != null) {
			sm.unregisterListener(this);
		}
		if (TextUtils.isEmpty(soureActivity)) {
			return;
		}
		if (retakeIndex == -1) {
			return;
		}
		StationPhoto photo = null;
		// An index beyond the list, for example after a deletion, leaves photo null and the result
		// is dropped.
		if (photoList.size() > retakeIndex) {
			photo = photoList.get(retakeIndex);
		}
		if (photo == null) {
			return;
		}
		// Deletes the old image file before pointing the entry at the new one.
		if (!TextUtils.isEmpty(photo.fileName)) {
			File file = new File(photo.fileName);
			if (file.exists()) {
				file.delete();
			}
		}
		photo.fileName = photoResult.getSourceFileName();
		// This fresh fix replaces the observer's snapshot. Angle and orientation still come from
		// the values frozen when the file was written. Without a fix, the coordinates, accuracy
		// and time are zeroed, but angle and orientation keep their earlier values.
		location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
		if (location != null) {
			photo.accuracy = (int) location.getAccuary();
			photo.x = location.getLongitude();
			photo.y = location.getLatitude();
			photo.time = location.getTime();
			photo.angle = (int) currentAngle;
			photo.orientation = (int) currentDirection;
		} else {
			photo.accuracy = 0;
			photo.x = 0;
			photo.y = 0;
			photo.time = 0;
		}
		DBManager.updateStopPhoto(photo);

		StationPhotoListDto dto = new StationPhotoListDto();
		dto.list = photoList;
		String json = GsonUtils.toJson(dto);
		// 跳转
		try {
			Intent intent = new Intent(this, Class.forName(soureActivity));
			intent.putExtra("photoList", json);
			intent.putExtra("UUID", photo.UUID);
			intent.putExtra("Score", photoResult.getScore());
			// RESULT_CANCELED is used on every exit path here. The result code alone does not show
			// whether a photo changed; the extras carry the list, the retaken photo's UUID and its
			// score.
			setResult(RESULT_CANCELED, intent);
			this.finish();
		} catch (Exception e) {

		}

	}

	@Override
	public void onCannelTakePhoto() {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Converts the zero-based position to a one-based display.
		tvIndex.setText(position + 1 + "/" + photoList.size());

	}

	@Override
	public void pressKeyBack() {
		// 设置点位图片数据
		StationPhotoListDto dto = new StationPhotoListDto();
		dto.list = photoList;
		String json = GsonUtils.toJson(dto);
		// 跳转
		try {
			Intent intent = new Intent(StationLookPhotoActivity.this, Class.forName(soureActivity));
			intent.putExtra("photoList", json);
			setResult(RESULT_CANCELED, intent);
			StationLookPhotoActivity.this.finish();
		} catch (Exception e) {

		}
	}

	private FileObserver observer = null;

	public void setFilePath(String filePath) {
		// FileObserver delivers onEvent on its own background thread, so location, currentAngle
		// and currentDirection are written off the main thread.
		if (observer == null) {
			observer = new FileObserver(filePath) { // 设置监听路径

				@Override
				public void onEvent(int event, String path) {
					// Capture location and orientation when the photo file is written
					if (event == FileObserver.MODIFY && !PublicUtil.isFastDoubleClick()) {
						// Copies the live angle and direction into the current fields, so later
						// sensor readings don't change what onTakePhotoResult stores.
						location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
						currentAngle = angle;
						currentDirection = direction;
					}

				}
			};
			observer.startWatching(); // 开始监听
		}
	}

	/**
	 * Snapshot values stored with a retaken photo. angle and direction hold the latest live
	 * reading from onSensorChanged.
	 */
	private float currentAngle;
	private float currentDirection;
	private float angle;
	private float direction;

	@Override
	public void onAccuracyChanged(Sensor sensor, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// For TYPE_ORIENTATION, values hold azimuth, pitch and roll in degrees.
			float x = sensorEvent.values[0];
			float y = sensorEvent.values[1];
			float z = sensorEvent.values[2];
			// A roll above 45 degrees means the device is on its side, so direction is shifted by
			// 90. For example, x=350 and z=60 give direction 80, and y=-30 then gives angle -30.
			if (Math.abs(z) > 45) {
				if (z > 0) {
					direction = x + 90;
					if (direction > 360) {
						direction = direction - 360;
					}
					if (y < 0 && y > -90) {
						angle = -(90 - z);
					} else if (y < -90 && y > -180) {
						angle = (90 - z);
					}
				} else {
					// For example, x=10 and z=-60 give direction 280.
					direction = x - 90;
					if (direction < 0) {
						direction = direction + 360;
					}
					if (y > 0 && y < 90) {
						angle = -(90 + z);
					} else if (y > 90 && y < 180) {
						angle = (90 + z);
					}
				}
			} else {
				// Upright: direction is the raw azimuth and angle comes from pitch. For example,
				// y=-80 gives -10 and y=-100 gives 10. Pitch values exactly on 0 give -90; values
				// on ±90 or ±180 fall through every range and leave angle unchanged.
				direction = x;
				if (y > -90 && y < 90) {
					if (y < 0)
						angle = -90 - y;
					else
						angle = -90 + y;
				} else if (y > -180 && y < -90) {
					angle = -(90 + y);
				} else if (y > 90 && y < 180) {
					angle = -(90 - y);
				}
			}

		}

	}
}
