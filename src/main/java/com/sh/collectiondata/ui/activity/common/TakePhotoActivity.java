/*
 * Base for screens that take a photo: a subclass calls startTakePhoto and gets the outcome through
 * onTakePhotoResult or onCannelTakePhoto. startTakePhoto registers for orientation sensor updates,
 * configures CameraInterface and opens the camera screen. While that screen is open,
 * onSensorChanged keeps angle and direction current, and the capture listener freezes them
 * together with a location fix. onActivityResult stops the sensor and passes the returned file to
 * FilesUtils.createEncryptPhoto, whose callback attaches UUID, location, angle and orientation
 * before reporting. The photo parameters and type survive recreation through the saved-instance
 * bundle, and onResume starts positioning and asks for GPS while it is off.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.autonavi.camera.CameraInterface;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collectiondata.ui.widget.CustomDialog;

import java.io.File;

/**
 * 需要拍照的 每个界面 实现此类
 */
public abstract class TakePhotoActivity extends NewBaseActivity implements
		SensorEventListener  {
	/**
	 * Set by startTakePhoto or restored in onCreate; onActivityResult writes the captured file
	 * path into allPath before encryption and reports status -5 when this is null.
	 */
	private PhotoParams currentPhotoParams;// 当前的拍照参数

	/**
	 * -1 means no type; the value is kept across recreation under the key "currentPhotoType".
	 */
	public int currentPhotoType = -1;// 当前拍照类型
	/**
	 * Filled when capture is pressed, attached to the next successful result, then set back to
	 * null so a later photo cannot reuse it.
	 */
	public Point location;//保存当前位置信息
	private Dialog gpsDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		// Only a recreated activity has a bundle; the keys match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			currentPhotoParams = savedInstanceState
					.getParcelable("PhotoParams");
			currentPhotoType = savedInstanceState.getInt("currentPhotoType", -1);
		}
		super.onCreate(savedInstanceState);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);  
	}

	/**
	 * 拍照结果回调
	 * 
	 * @param photoResult
	 */
	public abstract void onTakePhotoResult(PhotoResult photoResult);
	
	/*
	 * 取消拍照
	 */
	public abstract void onCannelTakePhoto();

	/**
	 * The parameters are stored before validation, so onActivityResult sees them even if a check
	 * fails; an empty fileName or path shows a toast and returns without opening the camera.
	 */
	public synchronized void startTakePhoto(PhotoParams photoParams) {

		currentPhotoParams = photoParams;

		try {
			if (TextUtils.isEmpty(photoParams.fileName)) {

				CommonToast.showShortToast("照片名称不能为空");
				return;
			}
			if (sm != null) {
	            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION); 
	            // Readings arrive at game rate until onActivityResult unregisters, so the values
	            // frozen at capture are recent.
	            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME); 
	        }
			
			if (TextUtils.isEmpty(photoParams.path)) {

				CommonToast.showShortToast("参数错误");
				return;
			}

			File dir = new File(photoParams.path);

			// 判断文件夹存在，不存在创建文件夹
			if (!dir.exists()) {
				// mkdir creates only the last directory level, so the parent of path has to exist
				// already.
				dir.mkdir();
			}

			//-----这里是Camera使用方法            ↓-----
			CameraInterface.setCameraFloder(photoParams.path);
			CameraInterface.setUUID(photoParams.UUID);
			CameraInterface.setCameraPictureSize(1024);
			CameraInterface.setOnCaptureButtonClickListener(new CameraInterface.onCaptureButtonClickListener() {
				
				@Override
				public void onCapture() {
					//获取当前点位置
					location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
					currentAngle = angle;
					currentDirection = direction;
					LogUtil.i("Test","currentDirection="+currentDirection);
				}
			});
			// onActivityResult does not compare against 88; it only treats request code 65 or
			// codes above 10000 as a cancel.
			CameraInterface.showCameraActivityForResult(TakePhotoActivity.this, 88);
			//-----这里是Camera使用方法            ↑-----

		} catch (Exception e) {
			CommonToast.showShortToast("启动相机失败!");
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (sm != null) {
		      // Unregistering on every result limits sensor updates to the time the camera screen
		      // is open.
		      sm.unregisterListener(this);  
		  }  
		
		// Any of these counts as a cancel; for example, leaving the camera with back returns
		// result code 0 (RESULT_CANCELED) and lands here.
		if (requestCode == 65 || requestCode > 10000 || resultCode == 1200 || resultCode == 0) {
			onCannelTakePhoto();
		}else if (resultCode == 0 ) {//用户取消了拍照
            PhotoResult photoResult = new PhotoResult();
            photoResult.setStatus(-6);
            photoResult.setMessage("用户取消拍照了");
            onTakePhotoResult(photoResult);
		   
		}else {
			if (currentPhotoParams == null) {
				PhotoResult photoResult = new PhotoResult();
				photoResult.setStatus(-5);
				photoResult.setMessage("参数为空");
				onTakePhotoResult(photoResult);
			} else {
				// The camera hands back the saved file as the intent's data URI; its path becomes
				// allPath, the source file for encryption.
				Uri SourcePhotoUri = data.getData();
                String SourcePhotoPath = "" ;
				if(SourcePhotoUri == null || TextUtils.isEmpty(SourcePhotoUri.getPath())){
					onCannelTakePhoto();
					CommonToast.showShortToast("拍摄失败,请重试");
					return;
				}else{
					SourcePhotoPath = SourcePhotoUri.getPath();
				}
			    
					currentPhotoParams.allPath = SourcePhotoPath;
					
					// Read before the asynchronous callback and captured by it, which sets it on
					// the successful result.
					String UUID = data.getStringExtra("UUID");
				// 开始加密

				FilesUtils.createEncryptPhoto(currentPhotoParams,
						new PhotoCreatedCallBack() {

							@Override
							public void callBack(PhotoResult photoResult) {

								if(photoResult.getStatus()<0){
									onCannelTakePhoto();
									CommonToast.showShortToast("拍摄失败,请重试");
								}else if(TextUtils.isEmpty(photoResult.getSourceFileName())){
									onCannelTakePhoto();
									CommonToast.showShortToast("拍摄失败,请重试");
								}else{
									
									File sourceFile = new File(photoResult.getSourceFileName());
									
									// A negative status, an empty source file name, or a source
									// file that is missing or under 1024 bytes each end as a
									// cancel; for example, a 900-byte file is rejected.
									if(sourceFile.exists() && sourceFile.length() >=1024L){
										photoResult.setUUID(UUID);
										photoResult.setLocation(location);
										location = null;
										// The casts truncate, so an angle of 37.8 is reported as
										// 37; -1 afterwards marks that no reading is held.
										photoResult.setAngle((int)currentAngle);
										photoResult.setOrientation((int)currentDirection);
										currentAngle = -1;
										currentDirection = -1;
										onTakePhotoResult(photoResult);
										}else{
											onCannelTakePhoto();
											CommonToast.showShortToast("拍摄失败,请重试");
									}
								}
							}
						});

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putParcelable("PhotoParams", currentPhotoParams);
			outState.putInt("currentPhotoType", currentPhotoType);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Positioning starts on every resume, so a fix can be available when capture is pressed.
		MLocationManager.getInstance(getApplicationContext()).startPositioning(
				false,false);
		if(!PublicUtil.isOpenGps(this)){
			// Built once and reused on each resume while GPS is off. Confirming opens the system
			// location settings; cancelling, by button or back, reaches the cancel listener, which
			// finishes the activity.
			if(gpsDialog ==null){
				gpsDialog = CustomDialog.createCustomDialog(this, "请开启GPS", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (!TakePhotoActivity.this.isFinishing()) {
							gpsDialog.dismiss();
						}
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}, "确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (!TakePhotoActivity.this.isFinishing() && gpsDialog.isShowing()) {
							gpsDialog.cancel();
						}
					}
				},
				"取消",
				true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (!TakePhotoActivity.this.isFinishing() && gpsDialog.isShowing()) {
							gpsDialog.cancel();
						}
						finish();
					}});
			}
			
			if (gpsDialog != null && !TakePhotoActivity.this.isFinishing()) {
				gpsDialog.show(); 
			}
		}
		
	}
	
	
	/**
	 * angle and direction hold the latest sensor reading; currentAngle and currentDirection hold
	 * the copy frozen at capture.
	 */
	SensorManager sm; 
    //当前角度  
    float currentAngle;
    float angle;
    //方向
    float currentDirection;
    float direction;
	@Override  
    public void onAccuracyChanged(Sensor sensor, int accuracy) {  
      
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values are azimuth 0..360, pitch -180..180 and roll -90..90. With |roll| above 45 the
		// phone is sideways, so direction is yaw shifted by 90 and tilt comes from roll; otherwise
		// direction is yaw and tilt comes from pitch.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float yaw = event.values[0]; //绕Z轴变化值
			float pitch = event.values[1]; //绕X轴变化值
			float roll = event.values[2]; //绕Y轴变化值
			if(Math.abs(roll) > 45){
				if(roll > 0){//向左边倾斜
					//更新方向值假设和正北方向的夹角
					direction = yaw + 90;//假设和正北方向的夹角
					if(direction > 360){
						direction = direction - 360;
					}
					
					if(pitch < 0 && pitch > -90){//下倾
						// Example: roll 60, pitch -30 gives angle -30; a pitch outside both ranges
						// leaves angle unchanged.
						angle = -(90 - roll);
					}else if(pitch < -90 && pitch > -180){ //上倾
						angle = 90 - roll;
					}
				}else {//向右边倾斜
					// Example: yaw 20 gives -70, wrapped to 290.
					direction = yaw - 90;//假设和正北方向的夹角
					if(direction < 0){
						direction = direction + 360;
					}
					
					if(pitch > 0 && pitch < 90){
						angle = -(roll + 90);//下倾
					}else if(pitch > 90 && pitch < 180){
						angle = roll + 90;//上倾
					}
				}
			}else{
				direction = yaw;
				 //更新当前角度信息  
				
				// 根据绕x轴的变化
                if (pitch > -90 && pitch < 90) {
                	if(pitch < 0){
                		//下倾
                		angle = -90 -  pitch;
                	}else{//上倾
                		angle = pitch - 90;
                	}
                } else if (pitch > -180 && pitch < -90) {//逆时针上倾
                	angle = -(90 + pitch);
                } else if (pitch > 90 && pitch< 180) {//顺时针上倾
                	angle = -(90 - pitch);
                }
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener so CameraInterface no longer holds a callback into this
		// destroyed activity.
		CameraInterface.setOnCaptureButtonClickListener(null);
	}
}
