/*
 * Abstract base screen for taking photos. startTakePhoto checks the PhotoParams, registers this
 * object for orientation sensor events when a SensorManager is set, configures CameraInterface and
 * opens the camera for a result. While the camera is open, onSensorChanged keeps angle and
 * direction current, and the capture-button callback copies them together with a real-time
 * location at the moment of the shot. onActivityResult sorts the result codes, encrypts the
 * picture through FilesUtils, checks the resulting file and then calls one of two abstract
 * callbacks: onTakePhotoResult with the UUID, location, angle and orientation attached, or
 * onCannelTakePhoto. The parameters, photo type and tag are saved in instance state so a recreated
 * activity can still finish the flow.
 */
package com.sh.busstationcollection.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.autonavi.camera.CameraInterface;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public abstract class BasePhotoActivity extends BaseActivity implements SensorEventListener {

    /**
     * Kept in instance state because the camera result may arrive in a recreated activity;
     * onActivityResult needs it to build the encrypted photo.
     */
    private PhotoParams currentPhotoParams;    //本次拍摄的参数
    /**
     * -1 means no type is set, and it is also the fallback when restoring state.
     */
    public int currentPhotoType = -1; //当前照片类型

    /**
     * Captured only when the capture button is pressed, so it describes the shot and not the
     * moment the result returns.
     */
    public Point location;
    /**
     * Snapshot of angle taken on capture, kept apart from the angle field, which keeps changing
     * with sensor events.
     */
    float currentAngle;
    float currentDirection;
    public String tag;
    /**
     * Updated on every orientation event and copied into currentAngle only on capture.
     */
    float angle;
    float direction;
    /**
     * Not assigned in this class; startTakePhoto registers the sensor listener only when a
     * subclass has set it.
     */
    SensorManager sm;
    private Dialog gpsDialog = null;
    /**
     * Passed to CameraInterface when the camera opens, so it must be set before startTakePhoto.
     */
    public boolean isCompress = true;

    @Override
    protected void onCreate(Bundle arg0) {
        ConApplication.setWindowsStatutsBarColor(this);
        // Values are restored before super.onCreate, so they are already in place when the base
        // setup runs.
        if (null != arg0) {
            currentPhotoParams = arg0.getParcelable("PhotoParams");
            currentPhotoType = arg0.getInt("currentPhotoType", -1);
            tag = arg0.getString("tag");
        }
        super.onCreate(arg0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            outState.putParcelable("PhotoParams", currentPhotoParams);
            outState.putInt("currentPhotoType", currentPhotoType);
            outState.putString("tag", tag);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 拍摄照片的具体实现
     */
    public synchronized void startTakePhoto(PhotoParams photoParams) {
        // Stored before validation, so even a rejected call replaces the previous parameters.
        currentPhotoParams = photoParams;
        try {
            // A null photoParams throws here, and the catch block below turns that into the
            // start-failure toast.
            if (TextUtils.isEmpty(photoParams.fileName)) {
                CommonToast.showShortToast("照片名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(photoParams.path)) {
                CommonToast.showShortToast("照片路径不能为空");
                return;
            }

            //文件夹不存在则创建
            File dirFile = new File(photoParams.path);
            // mkdir creates only the last directory level, so the parent of path must already
            // exist.
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            //启动前先注册监听
            if (sm != null) {
                Sensor gsensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                sm.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
            }

            //打开原生相机界面

            CameraInterface.setCameraFloder(currentPhotoParams.path);
            CameraInterface.setUUID(currentPhotoParams.UUID);
            LogUtil.i("Test", "设置的UUID:" + currentPhotoParams.UUID);
            CameraInterface.setCameraPictureSize(1024);
            // Pressing capture takes a fresh location and copies the latest sensor angle and
            // direction, which are then attached to the result.
            CameraInterface.setOnCaptureButtonClickListener(new CameraInterface.onCaptureButtonClickListener() {

                @Override
                public void onCapture() {
                    // 点击事件 去定位
                    location = MLocationManager.getInstance(getApplicationContext()).getRealTimeLocation(true);
                    currentAngle = angle;
                    currentDirection = direction;
                    LogUtil.i("Test", "currentDirection=" + currentDirection);

                }
            });

            // The request code given here is the one the camera branch of onActivityResult
            // matches.
            CameraInterface.showCompressCameraActivityForResult(this, Code.REQ_Camera_CODE, isCompress);
        } catch (Exception e) {
            CommonToast.showShortToast("启动相机失败");
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two codes are ignored completely. The cancel test comes before the camera test, so
        // a camera result with any resultCode other than RESULT_OK calls onCannelTakePhoto. The
        // final else is reached only with RESULT_OK and a request code other than these, at most
        // 10000. For example, requestCode 66 with RESULT_OK produces status -6.
        if (resultCode == 1112 || requestCode == 6709) {
            // 不做处理
        } else if (requestCode == Code.REQ_LookPhotoActivity_CODE || requestCode > 10000 || resultCode == Code.RES_StopTaskInfoActivity_CODE || resultCode != RESULT_OK) {
            //取消拍摄 取消查看照片
            onCannelTakePhoto();

        } else if (requestCode == Code.REQ_Camera_CODE) { //成功拍摄照片
            // With no parameters there is nothing to encrypt, so status -5 is returned and the
            // case is also reported to MobclickAgent.
            if (currentPhotoParams == null) {
                PhotoResult photoResult = new PhotoResult();
                photoResult.setStatus(-5);
                photoResult.setMessage("参数为空");
                onTakePhotoResult(photoResult);

                if (app != null) {
                    MobclickAgent.reportError(app, "捕获：BasePhotoActivity-参数为空");
                }
            } else {
                //如果成功拍摄后,直接加密
                Uri mPictureUri = data.getData();
                // A missing URI or empty path is handled as a cancel, and the user is asked to try
                // again.
                if (mPictureUri == null || TextUtils.isEmpty(mPictureUri.getPath())) {
                    onCannelTakePhoto();
                    showToast("拍摄失败,请重试");

                    return;
                }
                // The encryption step reads the picture from allPath.
                currentPhotoParams.allPath = mPictureUri.getPath();

                // The UUID from the result intent is held in a final local so the asynchronous
                // callback can attach it.
                final String UUID = data.getStringExtra("UUID");
                LogUtil.i("Test", "直接返回的:" + UUID);

                FilesUtils.createEncryptPhoto(currentPhotoParams, new PhotoCreatedCallBack() {

                    @Override
                    public void callBack(PhotoResult mPhotoResult) {
                        //照片无效则按取消处理
                        if (mPhotoResult.getStatus() < 0 || TextUtils.isEmpty(mPhotoResult.getSourceFileName())) {
                            onCannelTakePhoto();
                            return;
                        }
                        File file = new File(mPhotoResult.getSourceFileName());
                        // A file missing after encryption or smaller than 1024 bytes is handled as
                        // a failed shot and reported through onCannelTakePhoto.
                        if (!file.exists() || file.length() < 1024) {
                            onCannelTakePhoto();
                            return;
                        }
                        // The attached values are the ones copied at capture time; the angles are
                        // truncated to int, so for example 12.9 becomes 12.
                        mPhotoResult.setUUID(UUID);
                        mPhotoResult.setLocation(location);
                        mPhotoResult.setAngle((int) currentAngle);
                        mPhotoResult.setOrientation((int) currentDirection);

                        //写入log日志
                        NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ "CollectionData/log",
                                "photo", "station base onTakePhotoResult  " + mPhotoResult.getSourceFileName() + "--" + new File(mPhotoResult.getSourceFileName()).exists());
                        onTakePhotoResult(mPhotoResult);
                    }
                });
            }
        } else {
            //用户取消拍摄了
            PhotoResult photoResult = new PhotoResult();
            // Status -6 marks a RESULT_OK result for a request code that none of the earlier
            // branches handle.
            photoResult.setStatus(-6);
            photoResult.setMessage("用户取消拍照了");
            onTakePhotoResult(photoResult);
        }
    }

    public abstract void onTakePhotoResult(PhotoResult result);

    public abstract void onCannelTakePhoto();

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS check runs on every resume, so the prompt returns each time the screen comes
        // back with GPS off.
        if (!PublicUtil.isOpenGps(this)) {
            if (null == gpsDialog) {

                String content = "请开启GPS";
                // The first button opens location settings. The cancel listener finishes the
                // activity, so declining GPS closes this screen.
                gpsDialog = CustomDialog.createCustomDialog(this, content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        if (!isFinishing()) {
                            gpsDialog.cancel();
                        }

                    }
                }, "取消", true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (!isFinishing()) {
                            gpsDialog.cancel();
                        }
                        finish();

                    }
                });
            }
            // The dialog is not shown on a finishing activity, which can happen after the cancel
            // listener calls finish.
            if (null != gpsDialog && !isFinishing()) {
                gpsDialog.show();
            }


        }
    }

    /**
     * 传感数据的改变
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // The x, y and z values are read before the type check, so every registered sensor event
        // must carry at least three values.
        final float valueX = event.values[SensorManager.DATA_X];
        final float valueY = event.values[SensorManager.DATA_Y];
        final float valueZ = event.values[SensorManager.DATA_Z];
        // 处理方向传感器事件
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = valueX;         // 关于z轴的角度,即指南针方向角度
            float y = valueY;        // 关于x轴的角度，即前后仰角角度
            float z = valueZ;        // 关于y轴的角度，即左右侧翻角度
            //如果左右侧翻的角度大于45度,则表示手机已经水平了,这个时候,就不需要再上报仰角
            if (Math.abs(z) > 45) {
                if (z > 0) {
                    direction = x + 90;
                    if (direction > 360) {
                        direction = direction - 360;
                    }

                    // Example: y -30 with z 60 gives angle -(90-60) = -30. A y of exactly 0, -90
                    // or -180 matches neither range, so angle keeps its previous value.
                    if (y < 0 && y > -90) {
                        angle = -(90 - z);
                    } else if (y < -90 && y > -180) {
                        angle = 90 - z;
                    }
                } else {
                    direction = x - 90;
                    if (direction < 0) {
                        direction = direction + 360;
                    }
                    // Mirror of the positive-tilt case. Example: y 30 with z -60 gives angle
                    // -(-60+90) = -30; a y of exactly 0 or 90 leaves angle unchanged.
                    if (y > 0 && y < 90) {
                        angle = -(z + 90);
                    } else if (y > 90 && y < 180) {
                        angle = z + 90;
                    }

                }

            } else {
                // Upright case: direction is the raw heading, and angle is measured from vertical.
                // For example, y -80 gives -90+80 = -10, y 0 takes the else branch and gives -90,
                // and y -120 or y 120 both give 30. A y of exactly 90 or -90 leaves angle
                // unchanged.
                direction = x;
                if (y > -90 && y < 90) {
                    if (y < 0) {
                        angle = (-90 - y);
                    } else {
                        angle = (y - 90);
                    }
                } else if (y > -180 && y < -90) {
                    angle = -(90 + y);
                } else if (y > 90 && y < 180) {
                    angle = -(90 - y);
                }
            }

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The capture listener is an inner class that refers to this activity, so it is cleared
        // from CameraInterface when the activity is destroyed.
        CameraInterface.setOnCaptureButtonClickListener(null);
    }
}
