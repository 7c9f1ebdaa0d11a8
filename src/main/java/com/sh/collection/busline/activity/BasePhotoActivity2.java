/*
 * Base for activities that take photos through CameraInterface. startTakePhoto validates the
 * params, starts listening to the orientation sensor, prepares the target folder and opens the
 * camera. When the shutter is pressed, a listener snapshots the current location, tilt angle and
 * compass direction. onActivityResult stops the sensor, has FilesUtils build an encrypted photo
 * from the returned file, and passes it with the snapshot to onTakePhotoResult, or calls
 * onCannelTakePhoto on any failure. The params and photo type survive activity recreation, and
 * onResume keeps positioning running and asks for GPS while it is off.
 */
package com.sh.collection.busline.activity;

import android.app.Activity;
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
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collection.widget.CustomDialog;

import java.io.File;

public abstract class BasePhotoActivity2 extends BaseActivity implements SensorEventListener {
    /**
     * -1 means no type; it is restored from saved state so a subclass still knows which photo was
     * being taken if the activity was recreated while the camera was open.
     */
    public int currentPhotoType = -1;
    private PhotoParams currentPhotoParams;
    /**
     * Set when the shutter is pressed and cleared once it has been attached to a result.
     */
    public Point location;

    SensorManager sm;
    /**
     * direction and angle follow the sensor continuously; currentDirection and currentAngle hold
     * the values frozen at capture and are reset to -1 after use.
     */
    float currentDirection;
    float direction;
    float angle;
    float currentAngle;

    private Dialog gpsDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConApplication.setWindowsStatutsBarColor(this);
        // The camera activity may cause this one to be destroyed; onActivityResult relies on the
        // params restored here and reports status -5 without them.
        if (savedInstanceState != null) {
            currentPhotoParams = savedInstanceState.getParcelable("PhotoParams");
            currentPhotoType = savedInstanceState.getInt("currentPhotoType", -1);
        }
        super.onCreate(savedInstanceState);
        sm = (SensorManager) this.getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("PhotoParams", currentPhotoParams);
            outState.putInt("currentPhotoType", currentPhotoType);
        }
        super.onSaveInstanceState(outState);
    }

    public abstract void onCannelTakePhoto();

    public abstract void onTakePhotoResult(PhotoResult result);

    /**
     * Synchronized on this activity, so two calls cannot interleave their writes to the params and
     * the CameraInterface settings.
     */
    public synchronized void startTakePhoto(PhotoParams photoParams) {
        // Stored before validation, so even a rejected request replaces the previous params.
        currentPhotoParams = photoParams;
        try {
            if (TextUtils.isEmpty(photoParams.fileName)) {
                CommonToast.showShortToast("照片名称不能为空");
                return;
            }
            // Registered only after the file name check, so a missing name leaves no sensor
            // listener running.
            if (sm != null) {
                sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
            }
            if (TextUtils.isEmpty(photoParams.path)) {
                showToast("参数错误");
                return;
            }
            File file = new File(photoParams.path);
            // mkdir creates only the last folder, so the parent of path must already exist.
            if (!file.exists()) {
                file.mkdir();
            }
            CameraInterface.setCameraFloder(photoParams.path);
            CameraInterface.setUUID(photoParams.UUID);
            CameraInterface.setCameraPictureSize(1024);
            // Runs when the shutter is pressed rather than when the result returns, so location
            // and orientation match the moment of capture, not the later confirmation.
            CameraInterface.setOnCaptureButtonClickListener(new CameraInterface.onCaptureButtonClickListener() {
                @Override
                public void onCapture() {
                    location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
                    currentAngle = angle;
                    currentDirection = direction;
                    LogUtil.i("Test","currentDirection="+currentDirection);
                }
            });
            CameraInterface.showCameraActivityForResult(this, 88);
        } catch (Exception e) {
            CommonToast.showShortToast("启动相机失败!");
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sensor is only needed between start and capture, so it is unregistered on every
        // result, cancellations included.
        if (sm != null) {
            sm.unregisterListener(this);
        }

        // Request code 65, any request code above 10000, result code 1200 or a cancel all end as a
        // cancellation with no result object.
        if (requestCode == 65 || requestCode > 10000 || resultCode == 1200 || resultCode == Activity.RESULT_CANCELED) {
            onCannelTakePhoto();
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            PhotoResult result = new PhotoResult();
            result.setStatus(-6);
            result.setMessage("用户取消拍照了");
            onTakePhotoResult(result);
            return;
        }

        // Params can be missing if saved state was lost; the subclass then gets status -5 instead
        // of a cancel.
        if (currentPhotoParams == null) {
            PhotoResult result = new PhotoResult();
            result.setStatus(-5);
            result.setMessage("参数为空");
            onTakePhotoResult(result);
            return;
        }
        Uri uri = data.getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            onCannelTakePhoto();
            showToast("拍摄失败,请重试");
            return;
        }
        // The path of the camera's file is stored as allPath in the params that createEncryptPhoto
        // receives.
        currentPhotoParams.allPath = uri.getPath();
        final String UUID = data.getStringExtra("UUID");
        FilesUtils.createEncryptPhoto(currentPhotoParams, new PhotoCreatedCallBack() {
            @Override
            public void callBack(PhotoResult result) {
                if (result.getStatus() < 0) {
                    onCannelTakePhoto();
                    showToast("拍摄失败,请重试");
                } else {
                    if(TextUtils.isEmpty(result.getSourceFileName())) {
                        onCannelTakePhoto();
                        showToast("拍摄失败,请重试");
                    }else{
                        File tmp = new File(result.getSourceFileName());
                        // A missing source file, or one under 1024 bytes, counts as a failed shot;
                        // a 500-byte file, for example, leads to onCannelTakePhoto.
                        if(!tmp.exists() || tmp.length()<1024) {
                            onCannelTakePhoto();
                            showToast("拍摄失败,请重试");
                        }else {
                            result.setUUID(UUID);
                            result.setLocation(location);
                            // Snapshot values are cleared once used, so a later result without a
                            // new capture does not carry them.
                            location = null;
                            result.setAngle((int) currentAngle);
                            result.setOrientation((int) currentDirection);
                            currentAngle = -1;
                            currentDirection = -1;
                            onTakePhotoResult(result);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Positioning is restarted on every resume so a location is available when the shutter is
        // pressed.
        MLocationManager.getInstance(getApplicationContext()).startPositioning(false,false);
        if (!PublicUtil.isOpenGps(this)) {
            // The dialog is built once and then shown again on each resume while GPS stays off.
            if (gpsDialog == null) {
                gpsDialog = CustomDialog.createCustomDialog(BasePhotoActivity2.this, "请开启GPS", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming closes the dialog and opens the location settings
                                // screen.
                                if (!isFinishing()) {
                                    gpsDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!isFinishing() && gpsDialog.isShowing()) {
                                    gpsDialog.cancel();
                                }
                            }
                        }, "取消", true, new DialogInterface.OnCancelListener() {

                            // Calling cancel() triggers this listener, so both the cancel button
                            // and cancelling the dialog by other means finish the activity.
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (!isFinishing() && gpsDialog.isShowing()) {
                                    gpsDialog.cancel();
                                }

                                finish();
                            }
                        }
                );
            }
            if (gpsDialog != null && !isFinishing()) {
                gpsDialog.show();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values are azimuth (0 to 360), pitch (-180 to 180) and roll (-90
        // to 90), read here as ax, ay and az.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float ax = event.values[SensorManager.DATA_X];
            float ay = event.values[SensorManager.DATA_Y];
            float az = event.values[SensorManager.DATA_Z];
            // A roll beyond 45 degrees either way means the phone is held sideways, so the heading
            // is shifted by 90 degrees; for example ax = 300 and az = 60 give 390, which wraps to
            // 30.
            if (Math.abs(az) > 45) {
                if (az > 0) {
                    direction = ax + 90;
                    if (direction > 360) {
                        direction -= 360;
                    }
                    // For ay in (-90, 0) the angle is -(90 - az), e.g. az = 60 gives -30; for ay
                    // in (-180, -90) it is 90 - az; a pitch exactly on a bound leaves angle
                    // unchanged.
                    if (ay < 0 && ay > -90) {
                        angle = -(90 - az);
                    } else if (ay < -90 && ay > -180) {
                        angle = 90 - az;
                    }
                } else {
                    // Mirror of the positive-roll case: for example ax = 30 gives -60, which wraps
                    // to 300.
                    direction = ax - 90;
                    if (direction < 0) {
                        direction += 360;
                    }
                    if (ay > 0 && ay < 90) {
                        angle = -(90 + az);
                    } else if (ay > 90 && ay < 180) {
                        angle = 90 + az;
                    }
                }
            } else {
                // Upright: the heading is the azimuth. For ay = -60 the angle is -30, for ay = 30
                // it is -60, for ay = -120 it is 30 and for ay = 120 it is 30; exactly ±90 or ±180
                // keeps the previous angle.
                direction = ax;
                if (ay > -90 && ay < 90) {
                    if (ay < 0) {
                        angle = (-90 - ay);
                    } else {
                        angle = (ay - 90);
                    }
                } else if (ay > -180 && ay < -90) {
                    angle = -(90 + ay);
                } else if (ay > 90 && ay < 180) {
                    angle = -(90 - ay);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener was set through a static CameraInterface method; clearing it stops it from
        // keeping this activity reachable after destruction.
        CameraInterface.setOnCaptureButtonClickListener(null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
