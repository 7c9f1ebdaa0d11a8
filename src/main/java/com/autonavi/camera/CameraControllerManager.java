/*
 * Drives the back camera for a capture screen. openCameraAndSetParameters picks the camera and its
 * picture and preview sizes, and setStartPreview attaches the surface and registers this object
 * for preview frames. Focus, zoom and flash edit the one shared Camera.Parameters object and
 * reapply it. A shot goes either through capture, which focuses when it can and then calls
 * takePicture, or through setGetPreview, which arms onPreviewFrame to turn the next frame into a
 * JPEG. Both paths end in savePictureInBackground, which writes the file on a new thread and posts
 * the outcome back to mHandler. mCameraState, mCommandEvent and isPicTaked together allow only one
 * shot in flight at a time.
 */
package com.autonavi.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 相机控制: opens the device camera, runs the preview, focus, zoom and flash, takes the picture
 * (from the shutter, or from a preview frame when no focus is wanted or several photos are taken),
 * saves it upright into CameraConst's folder and hands it back to CameraActivity.
 * <p>
 * Messages sent to the activity's handler: 1 return the result, 3 back to moving focus, 4 hide
 * the focus view, 5 restore the preview, 8 a photo of a multi-photo take was shot, 9 it is saved.
 */
public class CameraControllerManager implements Camera.PreviewCallback {

    /**
     * 相机状态
     */
    public enum CameraState {
        /**
         * IDLE allows focusing and capturing. AUTO_FOCUSING defers a capture until the focus
         * callback runs. TAKING_PICTURE blocks touch focus and further captures until the save
         * outcome is posted.
         */
        IDLE, AUTO_FOCUSING, TAKING_PICTURE
    }

    /**
     * 待执行的命令
     */
    public enum CommandEvent {
        /**
         * Only CAPTURE is checked in this class: autoFocus and its callback take the picture when
         * it is set, and takePicture resets it to IDLE.
         */
        IDLE, FIRST_IN_FOCUS, TOUCH_SCREEN, CAPTURE
    }

    private static final int MSG_RETURN_RESULT = 1;
    private static final int MSG_MOVING_FOCUS = 3;
    private static final int MSG_HIDE_FOCUS_VIEW = 4;
    private static final int MSG_RESTORE_PREVIEW = 5;
    private static final int MSG_MULTI_TAKEN = 8;
    private static final int MSG_MULTI_SAVED = 9;

    private final Activity mActivity;
    private final Handler mHandler;
    private SurfaceHolder mSurfaceHolder;
    private final Resources mResources;

    private Camera mCamera;
    private Camera.Parameters mParameters;
    /**
     * This default is used until openCameraAndSetParameters reads the back camera's mounting
     * orientation. The value feeds the display orientation, the touch mapping and the picture
     * rotation.
     */
    private int mCameraOrientation = 90;

    private CameraState mCameraState = CameraState.IDLE;
    private CommandEvent mCommandEvent = CommandEvent.IDLE;
    private boolean isPreviewing = false;
    private boolean start_preview_failed = false;
    /**
     * Set by takePicture and cleared only when a save fails, when a takePicture call throws, or
     * through setPicTaked. While it is set, further capture calls are ignored.
     */
    private boolean isPicTaked = false;
    /**
     * Arms onPreviewFrame for exactly one frame, which clears the flag as soon as it sees it.
     */
    private boolean isGetPreview = false;
    /**
     * When true, decode shrinks pictures so their long side fits MAX_PICTURE_COMPRESS_SIZE_VALUE;
     * when false, the full decoded bitmap is kept.
     */
    private boolean isCompress = true;
    private boolean isSupportAutoFocus = false;
    private boolean isSupportContinuousFocus = false;

    /**
     * 0: one photo, returned at once; other values: up to three photos per group (110/111: two
     * groups, crossType picks the group), returned by the activity's complete button.
     */
    private int takeType = 0;
    /**
     * This class only stores and returns the value; nothing here reads it.
     */
    private int crossType = 0;
    /**
     * Filled in savePictureInBackground after each saved preview shot of a multi-photo take.
     */
    private CommonPhoto mCommonPhoto;

    private OrientationEventListener mOrientationListener;
    /**
     * The device rotation snapped to 0, 90, 180 or 270 by the orientation listener. It stays 0
     * until the first reading arrives.
     */
    private int mDeviceOrientation = 0;
    private SensorManager mSensorManager;
    /**
     * The latest tilt and heading from the sensor listener. fixShotInfo copies them into the mShot
     * fields at the moment of a shot.
     */
    private float mAngle;
    private float mDirection;

    /**
     * Location and phone attitude fixed at the moment of the shot.
     */
    private Point mShotLocation;
    private float mShotAngle;
    private float mShotDirection;

    /**
     * The picture of a single take, not yet returned.
     */
    private File mPictureFile;
    /**
     * Pictures of a multi-photo take saved on this screen.
     */
    private final List<String> mTakenFiles = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only stores references and looks up the sensor service. The camera is opened separately, and
     * the orientation listener must be created by startOrientationEventListener before
     * enableOrientationEventListener can switch it on.
     */
    public CameraControllerManager(Activity activity, Handler handler, SurfaceHolder holder, Resources resources) {
        mActivity = activity;
        mHandler = handler;
        mSurfaceHolder = holder;
        mResources = resources;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    // ------------------------------------------------------------------ camera

    /**
     * 打开后置相机并设置参数; null when the camera can't be opened (no camera or no permission).
     */
    public Camera openCameraAndSetParameters() {
        try {
            // Stays -1 when no back-facing camera is listed, in which case Camera.open() is called
            // without an id.
            int cameraId = -1;
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    // The sensor's mounting angle, kept for later display and picture rotation.
                    mCameraOrientation = info.orientation;
                    break;
                }
            }
            mCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (mCamera == null) {
                return null;
            }
            mParameters = mCamera.getParameters();
            // The picture size is chosen first because choosePreviewSize prefers a preview with
            // the same aspect ratio.
            Camera.Size pictureSize = choosePictureSize(mParameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                mParameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            Camera.Size previewSize = choosePreviewSize(mParameters.getSupportedPreviewSizes(), pictureSize);
            if (previewSize != null) {
                mParameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            mParameters.setPictureFormat(ImageFormat.JPEG);
            mParameters.setJpegQuality(CameraConst.PICTURE_QUALITY);
            List<String> focusModes = mParameters.getSupportedFocusModes();
            // Focus support is recorded once here. autoFocus, capture and
            // setMovingAutoFocusStrategy read these flags instead of querying the camera again.
            isSupportAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            isSupportContinuousFocus = focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            // Without AUTO, the camera's default focus mode is left in place, and capture goes
            // straight to takePicture.
            if (isSupportAutoFocus) {
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(mParameters);
            mCamera.setDisplayOrientation(getDisplayOrientation());
            return mCamera;
        } catch (Exception e) {
            e.printStackTrace();
            stopAndReleaseCamera();
            return null;
        }
    }

    /**
     * The largest picture whose long side is within CameraConst.MAX_PICTURE_SIZE, else the
     * smallest one.
     */
    private Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        // Returns null for a missing or empty list, and the caller then keeps the camera's default
        // picture size.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            // Example with MAX_PICTURE_SIZE 1920 and the sizes 4000x3000, 1920x1080 and 1280x960:
            // 4000x3000 is skipped, and 1920x1080 (2,073,600 px) beats 1280x960 (1,228,800 px). If
            // every size exceeded 1920, the smallest area would be returned instead.
            if (longSide <= CameraConst.MAX_PICTURE_SIZE
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    /**
     * The largest preview of the picture's aspect ratio that fits the screen, else the largest
     * that fits.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes, Camera.Size pictureSize) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Uses the CameraConst screen metrics when they are set, and the resources' display
        // metrics otherwise, so sizing still works if those metrics were never filled.
        int screenLong = Math.max(CameraConst.widthPixels, CameraConst.heightPixels);
        if (screenLong <= 0) {
            screenLong = Math.max(mResources.getDisplayMetrics().widthPixels,
                    mResources.getDisplayMetrics().heightPixels);
        }
        Camera.Size sameRatio = null;
        Camera.Size fits = null;
        for (Camera.Size size : sizes) {
            // A size whose long side is larger than the screen's long side is never chosen.
            if (Math.max(size.width, size.height) > screenLong) {
                continue;
            }
            if (fits == null || size.width * size.height > fits.width * fits.height) {
                fits = size;
            }
            // Ratios within 0.05 of each other count as equal. For a 1920x1080 picture (1.778),
            // 1280x720 (1.778) matches but 1280x960 (1.333) does not, and the largest match wins.
            if (pictureSize != null
                    && Math.abs((double) size.width / size.height
                    - (double) pictureSize.width / pictureSize.height) < 0.05
                    && (sameRatio == null || size.width * size.height > sameRatio.width * sameRatio.height)) {
                sameRatio = size;
            }
        }
        if (sameRatio != null) {
            return sameRatio;
        }
        // If no size fits the screen, the first listed size is used as it is.
        return fits != null ? fits : sizes.get(0);
    }

    /**
     * Uses the formula for a back camera. With sensor orientation 90, portrait (ROTATION_0) gives
     * 90 and landscape (ROTATION_90) gives (90 - 90 + 360) % 360 = 0. Adding 360 keeps the value
     * non-negative before the modulo.
     */
    private int getDisplayOrientation() {
        int degrees = 0;
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (mCameraOrientation - degrees + 360) % 360;
    }

    /**
     * Returns the same Parameters object that this class edits and reapplies.
     */
    public Camera.Parameters getCurrentParameters() {
        return mParameters;
    }

    /**
     * 开始预览
     */
    public void setStartPreview(Camera camera, SurfaceHolder holder) {
        // Also replaces the stored camera and holder, so later focus, zoom and capture calls act
        // on the camera passed in here.
        if (camera == null) {
            return;
        }
        mCamera = camera;
        mSurfaceHolder = holder;
        try {
            camera.setPreviewDisplay(holder);
            // Registering this object as the preview callback is what lets setGetPreview grab
            // frames; without it, onPreviewFrame is never called.
            camera.setPreviewCallback(this);
            camera.startPreview();
            isPreviewing = true;
            start_preview_failed = false;
        } catch (Exception e) {
            e.printStackTrace();
            isPreviewing = false;
            start_preview_failed = true;
        }
    }

    /**
     * 重新开始预览
     */
    public void restartPreview(Camera camera, SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // Errors from stopPreview are ignored so that the restart is attempted in any case.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPreviewing = false;
        setStartPreview(camera, holder);
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public boolean isStart_preview_failed() {
        return start_preview_failed;
    }

    /**
     * 关闭并释放相机
     */
    public void stopAndReleaseCamera() {
        // The callback is cleared first so that frames stop reaching onPreviewFrame. mCamera is
        // nulled even when release throws, and the state returns to IDLE so the next open starts
        // without a stale focus or shot state.
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
        isPreviewing = false;
        mCameraState = CameraState.IDLE;
    }

    /**
     * Returns 0 both when zoom is unsupported and when the maximum zoom is 0.
     */
    public int getMaxCameraZoom() {
        if (mParameters == null || !mParameters.isZoomSupported()) {
            return 0;
        }
        return mParameters.getMaxZoom();
    }

    /**
     * 设置变焦
     */
    public void setCameraZoom(int zoom) {
        if (mCamera == null || mParameters == null || !mParameters.isZoomSupported()) {
            return;
        }
        try {
            // Clamped to 0..getMaxZoom: with a maximum of 30, a request of 45 becomes 30 and -2
            // becomes 0.
            mParameters.setZoom(Math.max(0, Math.min(zoom, mParameters.getMaxZoom())));
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置闪光灯
     */
    public void setCameraFlash(boolean on) {
        if (mCamera == null || mParameters == null) {
            return;
        }
        List<String> modes = mParameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the camera does not list is skipped silently, and the current flash mode stays as
        // it is.
        if (modes == null || !modes.contains(mode)) {
            return;
        }
        try {
            mParameters.setFlashMode(mode);
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "volumeKeyTakePic" flag from the private "SharedPreferences" file, returning false
     * when it was never stored.
     */
    public boolean isVolumeKeyTakePicture() {
        SharedPreferences sp = mActivity.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        return sp.getBoolean("volumeKeyTakePic", false);
    }

    // ------------------------------------------------------------------ focus

    public boolean isSupportAutoFocus() {
        return isSupportAutoFocus;
    }

    public boolean getIsSupportContinuousFocus() {
        return isSupportContinuousFocus;
    }

    /**
     * 首次自动对焦, in the middle of the screen
     */
    public void executeAutoFocus() {
        // Does nothing while a focus or a shot is running. The focus box is placed at the screen
        // centre taken from the CameraConst metrics.
        if (mCamera == null || mCameraState != CameraState.IDLE) {
            return;
        }
        startAndShowFocusView(CameraConst.widthPixels / 2, CameraConst.heightPixels / 2);
        autoFocus();
    }

    /**
     * 点击屏幕对焦: focuses on the touched area where the camera allows focus areas.
     */
    public void executeAutoFocusStrategy(MotionEvent e) {
        if (mCamera == null || mParameters == null || mCameraState == CameraState.TAKING_PICTURE) {
            return;
        }
        try {
            // AUTO is forced because setMovingAutoFocusStrategy may have switched the camera to
            // continuous mode. A focus area is set only when the camera accepts at least one.
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (mParameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<>();
                // 1000 is the highest weight the Camera API allows for an area.
                areas.add(new Camera.Area(touchRect(e.getX(), e.getY()), 1000));
                mParameters.setFocusAreas(areas);
            }
            mCamera.setParameters(mParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // autoFocus runs even if setting the parameters threw.
        autoFocus();
    }

    /**
     * The touched point as a 200 x 200 area in the camera's -1000..1000 coordinates.
     */
    private Rect touchRect(float x, float y) {
        // Zero metrics become 1 so the scale and its inverse stay defined.
        int w = CameraConst.widthPixels > 0 ? CameraConst.widthPixels : 1;
        int h = CameraConst.heightPixels > 0 ? CameraConst.heightPixels : 1;
        // The matrix maps the camera's -1000..1000 coordinates, rotated by the display
        // orientation, onto the screen, and its inverse maps the touch back. With rotation 0 on a
        // 1080x1920 screen, a touch at (540, 960) maps back to (0, 0).
        Matrix matrix = new Matrix();
        matrix.setRotate(getDisplayOrientation());
        matrix.postScale(w / 2000f, h / 2000f);
        matrix.postTranslate(w / 2f, h / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        int cx = (int) point[0];
        int cy = (int) point[1];
        // Left and top are clamped to -1000..800 so the 200-wide box stays inside -1000..1000. A
        // centre of (950, -1000) gives a left of 800 and a top of -1000.
        int left = Math.max(-1000, Math.min(800, cx - 100));
        int top = Math.max(-1000, Math.min(800, cy - 100));
        return new Rect(left, top, left + 200, top + 200);
    }

    private void autoFocus() {
        // Without auto focus, a pending capture is taken at once; otherwise nothing happens.
        if (!isSupportAutoFocus) {
            if (mCommandEvent == CommandEvent.CAPTURE) {
                takePicture();
            }
            return;
        }
        try {
            mCameraState = CameraState.AUTO_FOCUSING;
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Resets to IDLE only if still focusing, so a TAKING_PICTURE state set in the
                    // meantime is not overwritten.
                    if (mCameraState == CameraState.AUTO_FOCUSING) {
                        mCameraState = CameraState.IDLE;
                    }
                    // Hides the focus box after one second. When no capture is pending and
                    // continuous focus exists, switches back to moving focus after three seconds.
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS_VIEW, 1000L);
                    if (mCommandEvent == CommandEvent.CAPTURE) {
                        takePicture();
                    } else if (isSupportContinuousFocus) {
                        mHandler.sendEmptyMessageDelayed(MSG_MOVING_FOCUS, 3000L);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If autoFocus throws, the state returns to IDLE so later focus or capture calls are
            // not blocked.
            mCameraState = CameraState.IDLE;
        }
    }

    /**
     * 移动时的自动对焦: continuous focus where the camera has it.
     */
    public void setMovingAutoFocusStrategy() {
        // Runs only from IDLE, so it never interrupts a running focus or a shot.
        if (mCamera == null || mParameters == null || !isSupportContinuousFocus
                || mCameraState != CameraState.IDLE) {
            return;
        }
        try {
            // Cancelling first releases any focus lock left by a finished auto focus before the
            // mode changes.
            mCamera.cancelAutoFocus();
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消对焦
     */
    public void cancelAutoFocusStrategy() {
        // Drops the delayed messages queued by autoFocus so they don't fire after the cancel.
        mHandler.removeMessages(MSG_MOVING_FOCUS);
        mHandler.removeMessages(MSG_HIDE_FOCUS_VIEW);
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCameraState == CameraState.AUTO_FOCUSING) {
            mCameraState = CameraState.IDLE;
        }
    }

    private ImageView getFocusView() {
        return (ImageView) mActivity.findViewById(R.id.iv_focus);
    }

    /**
     * 在点击处显示对焦框
     */
    public void startAndShowFocusView(int x, int y) {
        ImageView focusView = getFocusView();
        // Returns quietly when the layout has no such view.
        if (focusView == null) {
            return;
        }
        // Converts 70 dp to pixels, and subtracting half centres the box on the point. At density
        // 3 the box is 210 px, so a tap at (540, 960) places its corner at (435, 855).
        int size = (int) (70 * mResources.getDisplayMetrics().density);
        focusView.setX(x - size / 2f);
        focusView.setY(y - size / 2f);
        focusView.setVisibility(View.VISIBLE);
    }

    public void hideFocusView() {
        ImageView focusView = getFocusView();
        if (focusView != null) {
            focusView.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------ taking

    /**
     * 拍照: focuses first where the camera can, then takes the picture.
     */
    public void capture() {
        // Ignored unless the preview is running and no shot is pending, so repeated presses don't
        // queue extra shots.
        if (mCamera == null || !isPreviewing || isPicTaked || mCameraState == CameraState.TAKING_PICTURE) {
            return;
        }
        // Location and attitude are fixed at the moment of the press, not when the picture data
        // arrives.
        fixShotInfo();
        mCommandEvent = CommandEvent.CAPTURE;
        // A focus that is already running takes the picture in its callback, because mCommandEvent
        // is now CAPTURE.
        if (mCameraState == CameraState.AUTO_FOCUSING) {
            // taken when the running focus ends
            return;
        }
        // With auto focus available, every capture refocuses first, even after a touch focus.
        if (isSupportAutoFocus) {
            autoFocus();
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        if (mCamera == null || isPicTaked) {
            return;
        }
        // Clearing CAPTURE before shooting keeps a later focus callback from starting a second
        // shot.
        mCommandEvent = CommandEvent.IDLE;
        mCameraState = CameraState.TAKING_PICTURE;
        isPicTaked = true;
        // The rotation is read now, so turning the phone during the shutter delay doesn't change
        // the saved orientation.
        final int rotation = getPictureRotation();
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // The camera stops previewing after takePicture, so the flag stays false until
                    // the preview is started again.
                    isPreviewing = false;
                    savePictureInBackground(data, rotation, false);
                }
            });
        } catch (Exception e) {
            // On failure the gates are reopened and the activity is asked to restore the preview.
            e.printStackTrace();
            isPicTaked = false;
            mCameraState = CameraState.IDLE;
            mHandler.sendEmptyMessage(MSG_RESTORE_PREVIEW);
        }
    }

    /**
     * 从预览取图: the next preview frame becomes the picture (no focus, no shutter).
     */
    public void setGetPreview(boolean getPreview) {
        // Setting true also fixes the shot location and attitude now; setting false only disarms
        // the capture.
        if (getPreview) {
            fixShotInfo();
        }
        isGetPreview = getPreview;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // This check runs for every preview frame, so unarmed frames leave at once.
        if (!isGetPreview || data == null || mParameters == null) {
            return;
        }
        // Disarmed before the slow conversion so that each request yields only one frame.
        isGetPreview = false;
        // A multi-photo take tells the activity as soon as the frame is grabbed, before the save
        // starts.
        if (takeType != 0) {
            mHandler.sendEmptyMessage(MSG_MULTI_TAKEN);
        }
        byte[] jpeg = null;
        try {
            Camera.Size size = mParameters.getPreviewSize();
            // Uses the current preview format and size. YuvImage accepts only NV21 and YUY2, so
            // any other format throws here and jpeg stays null.
            YuvImage image = new YuvImage(data, mParameters.getPreviewFormat(), size.width, size.height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 100 because savePicture decodes and recompresses the image with
            // PICTURE_QUALITY.
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
            jpeg = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        savePictureInBackground(jpeg, getPictureRotation(), true);
    }

    private void savePictureInBackground(final byte[] data, final int rotation, final boolean fromPreview) {
        // Only preview pictures count as multi-photo, so a shutter picture always returns through
        // MSG_RETURN_RESULT, even when takeType is set.
        final boolean multi = fromPreview && takeType != 0;
        new Thread() {
            @Override
            public void run() {
                // The file work runs on a new thread, and the outcome is posted to mHandler so
                // that state changes and activity messages happen on the handler's thread.
                final File file = savePicture(data, rotation);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraState = CameraState.IDLE;
                        // A failed save reopens capture and asks the activity to restore the
                        // preview.
                        if (file == null) {
                            isPicTaked = false;
                            mHandler.sendEmptyMessage(MSG_RESTORE_PREVIEW);
                            return;
                        }
                        if (multi) {
                            // The path is kept so that deletePicFile can remove the photo if the
                            // screen is left without keeping it.
                            mTakenFiles.add(file.getAbsolutePath());
                            if (mCommonPhoto != null) {
                                mCommonPhoto.setPath(file.getAbsolutePath());
                                // An empty Point is used when no location was fixed. Each photo
                                // gets a fresh random UUID, unlike a single take, which returns
                                // CameraConst's UUID.
                                mCommonPhoto.setLocation(mShotLocation != null ? mShotLocation : new Point());
                                mCommonPhoto.setUuid(UUID.randomUUID().toString());
                                // The int casts truncate toward zero, so -12.7 becomes -12.
                                mCommonPhoto.setAngle((int) mShotAngle);
                                mCommonPhoto.setOrientation((int) mShotDirection);
                            }
                            mHandler.sendEmptyMessage(MSG_MULTI_SAVED);
                        } else {
                            // Held until returnResult hands it back or deletePicFile removes it.
                            mPictureFile = file;
                            mHandler.sendEmptyMessage(MSG_RETURN_RESULT);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Writes the picture upright (scaled to MAX_PICTURE_COMPRESS_SIZE_VALUE when compressing) into
     * the folder; EXIF gets the time and orientation 0, as no turn is left to do. Bytes that don't
     * decode are written as they came.
     */
    private File savePicture(byte[] data, int rotation) {
        FileOutputStream out = null;
        try {
            File dir = new File(CameraConst.getFolderName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Date now = new Date();
            // The name comes from a timestamp with milliseconds, so quick successive shots get
            // distinct names.
            File file = new File(dir, "IMG_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(now) + ".jpg");
            Bitmap bitmap = decode(data);
            out = new FileOutputStream(file);
            // Bytes that don't decode are written unchanged, with no rotation and no EXIF changes.
            if (bitmap == null) {
                if (data != null) {
                    out.write(data);
                }
                out.close();
                return file;
            }
            // The rotation is baked into the pixels, which is why the EXIF orientation is reset
            // below so viewers don't turn the image a second time.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same bitmap, so the source is recycled only when a
                // new one was made.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, CameraConst.PICTURE_QUALITY, out);
            out.close();
            bitmap.recycle();
            // EXIF is edited only after the stream is closed, because ExifInterface reopens the
            // file by its path.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME,
                    new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).format(now));
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
            exif.saveAttributes();
            return file;
        } catch (Exception e) {
            // Any failure closes the stream and returns null, which savePictureInBackground treats
            // as a failed save.
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    private Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isCompress) {
            // The first pass reads only the dimensions, to pick a power-of-two inSampleSize before
            // the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int max = CameraConst.MAX_PICTURE_COMPRESS_SIZE_VALUE;
            int sample = 1;
            // Doubles the sample while the result would stay at or above max. For a 4000 px side
            // and a max of 1280, the sample becomes 2 (2000 px) and stops there, because 4 would
            // give 1000, which is below 1280.
            while (longSide / (sample * 2) >= max) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Without compression the bitmap is decoded at full size and returned as it is.
        if (bitmap == null || !isCompress) {
            return bitmap;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int max = CameraConst.MAX_PICTURE_COMPRESS_SIZE_VALUE;
        if (longSide <= max) {
            return bitmap;
        }
        // An exact scale follows the coarse sampling: 2000x1500 gives a scale of 0.64 and becomes
        // 1280x960.
        float scale = (float) max / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Turn that makes the back camera's picture upright for the way the phone is held.
     */
    private int getPictureRotation() {
        // Sensor 90 with the phone turned to 90 gives 180; 270 with 270 gives 540 % 360 = 180.
        return (mCameraOrientation + mDeviceOrientation) % 360;
    }

    /**
     * Location and phone attitude at the shot.
     */
    private void fixShotInfo() {
        // The sensor values are copied so that later movement doesn't change what is returned with
        // the picture.
        mShotLocation = MLocationManager.getInstance(mActivity.getApplicationContext()).getRealTimeLocation(true);
        mShotAngle = mAngle;
        mShotDirection = mDirection;
    }

    /**
     * 返回拍照结果: the picture's Uri as data, with UUID, location, angle and orientation.
     */
    public void returnResult() {
        // With no saved picture, the activity finishes as cancelled.
        if (mPictureFile == null || !mPictureFile.exists()) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(mPictureFile));
        data.putExtra("UUID", CameraConst.getUUID());
        data.putExtra("location", mShotLocation != null ? mShotLocation : new Point());
        data.putExtra("angle", mShotAngle);
        data.putExtra("orientation", mShotDirection);
        // Cleared so that a later deletePicFile won't remove the picture that was just returned.
        mPictureFile = null;
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();
    }

    /**
     * 裁剪返回: a kept crop returns the picture, otherwise the preview comes back.
     */
    public void onCropResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            returnResult();
        } else {
            // Removes the picture that was not kept, plus any multi-photo files, before the
            // preview comes back.
            deletePicFile();
            mHandler.sendEmptyMessage(MSG_RESTORE_PREVIEW);
        }
    }

    /**
     * 删除未返回的照片
     */
    public void deletePicFile() {
        if (mPictureFile != null && mPictureFile.exists()) {
            mPictureFile.delete();
        }
        mPictureFile = null;
        // Iterating a synchronizedList requires holding its lock, because savePictureInBackground
        // adds to it from posted runnables.
        synchronized (mTakenFiles) {
            for (String path : mTakenFiles) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            mTakenFiles.clear();
        }
    }

    // ------------------------------------------------------------------ orientation

    /**
     * 方向监听: the phone's rotation for the picture, its heading and tilt for the result.
     */
    public void startOrientationEventListener() {
        // Only creates the listener; enableOrientationEventListener switches it on.
        mOrientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives (395
                // / 90 * 90) % 360 = 0.
                mDeviceOrientation = ((orientation + 45) / 90 * 90) % 360;
            }
        };
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // TYPE_ORIENTATION delivers azimuth, pitch and roll in degrees, in that order.
            float x = event.values[0];// 指南针方向
            float y = event.values[1];// 前后仰角
            float z = event.values[2];// 左右侧翻
            // A roll beyond 45 degrees either way means the phone is held sideways.
            if (Math.abs(z) > 45) {
                // held sideways: heading turned by 90 degrees, tilt from the roll
                if (z > 0) {
                    // Turns the heading by a quarter: heading 300 with roll 60 gives (300 + 90) %
                    // 360 = 30.
                    mDirection = (x + 90) % 360;
                    mAngle = y < -90 ? 90 - z : -(90 - z);
                } else {
                    mDirection = (x - 90 + 360) % 360;
                    mAngle = y > 90 ? z + 90 : -(z + 90);
                }
            } else {
                // held upright: 0 when facing the horizon
                mDirection = x;
                if (y > -90 && y < 90) {
                    // Pitch -90 (phone upright) gives 0 and -80 gives -10, while -100 takes the
                    // next branch and gives 10.
                    mAngle = y < 0 ? -90 - y : y - 90;
                } else if (y <= -90) {
                    mAngle = -(90 + y);
                } else {
                    mAngle = -(90 - y);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * TYPE_ORIENTATION is a deprecated sensor type, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public void enableOrientationEventListener() {
        // Enabled only if startOrientationEventListener created the listener and the device can
        // report orientation.
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensor != null) {
                mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Stops updates to mDeviceOrientation, mAngle and mDirection; the last values stay and are
     * used for any later shot.
     */
    public void disableOrientationEventListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    // ------------------------------------------------------------------ state

    public CameraState getCameraState() {
        return mCameraState;
    }

    /**
     * Writes the state that the focus and save callbacks also read and write. For example, setting
     * IDLE reopens touch focus and capture.
     */
    public void setCameraState(CameraState cameraState) {
        mCameraState = cameraState;
    }

    public CommandEvent getCommandEvent() {
        return mCommandEvent;
    }

    public void setCommandEvent(CommandEvent commandEvent) {
        mCommandEvent = commandEvent;
    }

    /**
     * Clearing this allows the next capture. A successful save does not clear it in this class.
     */
    public void setPicTaked(boolean picTaked) {
        isPicTaked = picTaked;
    }

    /**
     * Read by decode at save time, so a change affects pictures saved afterwards.
     */
    public void setCompress(boolean compress) {
        isCompress = compress;
    }

    public int getTakeType() {
        return takeType;
    }

    /**
     * Read when a preview frame is taken: a non-zero value sends MSG_MULTI_TAKEN and routes the
     * saved file into mCommonPhoto and mTakenFiles.
     */
    public void setTakeType(int takeType) {
        this.takeType = takeType;
    }

    public int getCrossType() {
        return crossType;
    }

    /**
     * Only stored here, for callers to read back with getCrossType.
     */
    public void setCrossType(int crossType) {
        this.crossType = crossType;
    }

    /**
     * The slot the next photo of a multi-photo take goes into.
     */
    public void setCommonPhoto(CommonPhoto commonPhoto) {
        mCommonPhoto = commonPhoto;
    }

    /**
     * Returns the slot that the last multi-photo save filled, or the one about to be filled.
     */
    public CommonPhoto getCurrentPhoto() {
        return mCommonPhoto;
    }
}
