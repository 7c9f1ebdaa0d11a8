/*
 * Full-screen camera screen that opens the camera on resume and starts preview from the
 * SurfaceHolder callback. It hands focus, zoom, flash and capture to a CameraControllerManager
 * built in onCreate. Touches feed a scale detector for pinch zoom and a gesture detector for
 * tap-to-focus, and tap-to-capture when that is switched on; volume keys, the camera key, buttons
 * and a seek bar also drive zoom and capture. The controller posts numbered messages back to
 * mHandler, which restores preview, hides the focus frame, toggles the zoom controls and fills
 * empty photo slots in one or two grids. mPausing is set in onPause and cleared in onResume, and
 * queued work checks it so it does not touch a released camera. Flash, tap-capture and volume-key
 * choices are stored in SharedPreferences and applied again on every resume.
 */
package com.autonavi.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.camera.CameraControllerManager.CameraState;
import com.autonavi.camera.CameraControllerManager.CommandEvent;
import com.autonavi.paipai.common.R;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.paipai.common.utils.PublicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CameraActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback {
    private GestureDetector mGesture = null;
    private SurfaceViewScaleGestureListener mScaleGestureListener = null;
    private ScaleGestureDetector mScaleDetector = null;
    /**
     * Set when openCameraAndSetParameters returns null in onResume; it makes onPause skip the full
     * teardown and only disable the orientation listener, and onDestroy clears it.
     */
    private boolean isOpenCameraError = false;
    private TextView tv1;
    private TextView tv2;
    private View view_cut;
    private TextView tv_audio;
    private TextView tv_click_screen;
    private ImageView iv_foucs_big;
    private ImageView iv_foucs_small;
    private ImageView iv_flash;
    //摄像头状态控制
    private CameraControllerManager mCameraController = null;
    //是否和同一个页面来回切换过
    private boolean isEverStartCamera = false;
    private Resources mResouse = null;
    /**
     * True from onPause until the next onResume. Handler cases 3, 4 and 5, surfaceChanged,
     * onScaleEnd and the first-focus runnable check it, so delayed work stops once the camera has
     * been released.
     */
    private boolean mPausing;
    /**
     * Reused by showToast, so a new message replaces the text of the one toast instead of queuing
     * another.
     */
    private Toast mToast;
    /**
     * Folder taken from the "path" extra, or restored from saved state when the extra is empty; it
     * is passed to CameraConst.setFolderName.
     */
    private String path;
    /**
     * Read from the controller on every successful resume, because the camera is reopened each
     * time; it is the seek bar maximum and the upper clamp for mZoomProgress.
     */
    private int mMaxZoom;
    /**
     * Current zoom step shared by pinch, volume keys, the seek bar and foucs_small/foucs_big.
     * Every writer except the seek bar clamps it to 0..mMaxZoom; the seek bar copies its own
     * progress into it.
     */
    private int mZoomProgress;
    private SeekBar mZoomSeekBar;

    /**
     * Set in initSurfaceHolder and replaced in surfaceChanged. initSurfaceHolder runs after the
     * controller is constructed in onCreate, so the controller receives the value this field holds
     * at that moment, which is null.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Last tap position in SurfaceView pixels, written in onSingleTapUp and read by the
     * focus-frame runnable that touchScreen posts.
     */
    public int XTouch = 0;
    public int YTouch = 0;

    private SurfaceView surfaceSv;
    private ImageView captureBtn;
    private TextView cancleCameraIV;
    /**
     * When true, the volume keys capture; otherwise they zoom. onResume reloads it from
     * preferences, and the tv_audio toggle updates it.
     */
    private boolean isVolumeTakePicture;
    private Dialog dialog;
    /**
     * Non-null only between a successful open in onResume and onPause; the preview, focus and
     * seek-bar paths test it before using the camera.
     */
    private Camera mCamera;
    private String UUID;
    /**
     * From the "compress" extra, defaulting to true, and forwarded to the controller.
     */
    private boolean isCompress = true;
    private RecyclerView rv1;
    private RecyclerView rv2;
    /**
     * Grids of photo slots. A slot whose path is "" is empty, and handler case 8 fills slots in
     * list order. adapter2 is created only for take types 110 and 111.
     */
    private PhotoAdapter adapter1;
    private PhotoAdapter adapter2;
    private LinearLayout ll_bottom1;
    private TextView tv_complete;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Exceptions are caught and printed so that a failing result hand-off does
                        // not crash the message loop.
                        mCameraController.returnResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    updateCameraUI();
                    break;
                case 3:
                    // 如果停止了，不再继续执行
                    if (mPausing) {
                        // Returning skips the rest of the case; the camera has already been
                        // released in onPause.
                        return;
                    }
                    // Message 3 is sent 700 ms after a pinch ends. touchScreen removes it, so a
                    // new tap is not undone by a late focus restart.
                    mCameraController.hideFocusView();
                    // 设置移动时的自动对焦策略
                    mCameraController.setMovingAutoFocusStrategy();
                    break;
                //隐藏对焦框
                case 4:
                    // 如果停止了，不再继续执行
                    if (mPausing) {
                        return;
                    }
                    mCameraController.hideFocusView();
                    break;
                //恢复预览
                case 5:

                    // 如果停止了，不再继续执行
                    if (mPausing) {
                        return;
                    }

                    // Case 5 resets the controller after a shot. Preview restarts only if the
                    // camera is still open, then initCameraState(true) schedules the first
                    // autofocus 300 ms later.
                    if (mCamera != null) {
                        updateCameraUI();
                    }
                    mCameraController.setPicTaked(false);
                    mCameraController.setCommandEvent(CommandEvent.IDLE);
                    mCameraController.setCameraState(CameraState.IDLE);

                    initCameraState(true);
                    break;
                //隐藏缩放SeekBar及缩放按钮
                case 6:
                    // Sent 5000 ms after a pinch ends. onScaleBegin removes any pending 6, so the
                    // controls stay up while the user keeps zooming.
                    mZoomSeekBar.setVisibility(View.GONE);
                    iv_foucs_big.setVisibility(View.GONE);
                    iv_foucs_small.setVisibility(View.GONE);
                    break;
                //刚放大或缩放时，先显示缩放SeekBar
                case 7:
                    mZoomSeekBar.setVisibility(View.VISIBLE);
                    iv_foucs_big.setVisibility(View.VISIBLE);
                    iv_foucs_small.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    // Case 8 shows view_cut for 20 ms for every take type except 102. It then
                    // gives the controller the first empty slot of the active grid: for types 110
                    // and 111, crossType 0 selects adapter1 and any other value adapter2; all
                    // other types use adapter1. The grid is redrawn afterwards.
                    if (mCameraController.getTakeType() != 102) {
                        view_cut.setVisibility(View.VISIBLE);
                        view_cut.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view_cut.setVisibility(View.GONE);
                            }
                        }, 20);
                    }

                    if (mCameraController.getTakeType() == 110 ||
                            mCameraController.getTakeType() == 111) {
                        if (mCameraController.getCrossType() == 0) {
                            mCameraController.setCommonPhoto(getEmptyCommonPhoto(adapter1));
                            adapter1.notifyDataSetChanged();
                        } else {
                            mCameraController.setCommonPhoto(getEmptyCommonPhoto(adapter2));
                            adapter2.notifyDataSetChanged();
                        }
                    } else {
                        mCameraController.setCommonPhoto(getEmptyCommonPhoto(adapter1));
                        adapter1.notifyDataSetChanged();
                    }

                    break;
                case 9:
                    // Case 9 hands the controller's current photo back to it as the common photo
                    // and redraws adapter1.
                    mCameraController.setCommonPhoto(mCameraController.getCurrentPhoto());
                    adapter1.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the first slot, in list order, whose path equals "", or null when every slot has a
     * path. equals is called on each path, so every slot's path must be non-null.
     */
    private CommonPhoto getEmptyCommonPhoto(PhotoAdapter adapter) {
        for (CommonPhoto photo :
                adapter.getList()) {
            if (photo.getPath().equals("")) {
                return photo;
            }
        }
        return null;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // Returns early while the holder has no Surface yet.
        if (mSurfaceHolder.getSurface() == null) {
            return;
        }
        try {
            mSurfaceHolder = holder;
            if (mCamera == null) {
                return;
            }
            // 如果已经暂停, 将停止接下来的执行
            if (mPausing || isFinishing()) {
                return;
            }

            // 启动预览
            if (!mCameraController.isPreviewing() || !holder.isCreating()) {
                mCameraController.restartPreview(mCamera, mSurfaceHolder);
            } else {
                mCameraController.setStartPreview(mCamera, holder);
            }

            // If the controller reports a failed preview start, the user sees a toast and the
            // screen closes.
            if (mCameraController.isStart_preview_failed()) {
                showToast("预览失败，请稍后重试");
                finish();
                return;
            }

            if (surfaceSv != null) {
                surfaceSv.setEnabled(true);
                // 设置SurfaceView的背景为透明
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    surfaceSv.setBackground(null);
                } else {
                    surfaceSv.setBackgroundResource(0);
                }
            }
            if (mZoomSeekBar != null && captureBtn != null
                    && cancleCameraIV != null) {
                captureBtn.setVisibility(View.VISIBLE);
            }

            // Passing false sets a 700 ms delay before the first autofocus.
            initCameraState(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling the view makes surfaceChanged and updateCameraUI skip re-enabling it.
        surfaceSv = null;
    }


    // 手动缩放的监听器
    class SurfaceViewScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each callback moves zoom by one step, whatever the size of the factor: 0.97 gives
            // -1, while 1.02 and exactly 1.0 give +1. The result is clamped to 0..mMaxZoom. NaN
            // and infinite factors return false, so the detector keeps accumulating until a usable
            // factor arrives.
            float scaleFactor = detector.getScaleFactor();
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                return false;
            }
            // 设置变焦比率
            if (scaleFactor < 1) {
                mZoomProgress--;
            } else {
                mZoomProgress++;
            }

            if (mZoomProgress <= 0) {
                mZoomProgress = 0;
            } else if (mZoomProgress >= mMaxZoom) {
                mZoomProgress = mMaxZoom;
            }
            // 设置摄像头变焦
            mCameraController.setCameraZoom(mZoomProgress);
            mZoomSeekBar.setProgress(mZoomProgress);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Cancels a pending hide and shows the zoom controls at once.
            mHandler.removeMessages(6);
            mHandler.sendEmptyMessage(7);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // 如果已经暂停, 将停止接下来的执行
            if (mPausing || !mCameraController.getIsSupportContinuousFocus()
                    || mCameraController.getCameraState() != CameraState.IDLE) {
                return;
            }
            // 缩放结束后，启动移动时的自动对焦，并延时隐藏缩放控件
            mHandler.removeMessages(3);
            mHandler
                    .sendEmptyMessageDelayed(
                            3,
                            700L);
            mHandler.sendEmptyMessageDelayed(6, 5000L);
        }
    }

    /**
     * 手势事件监听
     */
    class SurfaceViewGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        // 单击屏幕：开启点击拍照时先拍照，然后手动对焦
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored without autofocus support or below API 14, so tap-to-capture also
            // depends on both.
            if (!mCameraController.isSupportAutoFocus()) {
                return false;
            }
            if (!ApiChecker.AT_LEAST_14) {
                return false;
            }
            XTouch = (int) e.getX();
            YTouch = (int) e.getY();
            try {
                // With tap-to-capture on, the capture request is made before the manual focus for
                // the same tap.
                if (tv_click_screen.isSelected()) {
                    clickTakeBtn();
                }
                // 开始手动对焦
                touchScreen(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return super.onSingleTapUp(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接受路径
        Intent intent = getIntent();
        if (intent != null) {
            String tempPath = intent.getStringExtra("path");
            String tempUUID = intent.getStringExtra("UUID");
            isCompress = intent.getBooleanExtra("compress", true);
            if (!TextUtils.isEmpty(tempPath)) {
                path = tempPath;
                UUID = tempUUID;
                CameraConst.setFolderName(path);
                CameraConst.setUUID(UUID);
            }
        }

        if (TextUtils.isEmpty(path)) {
            // Fallback after the process was recreated. The folder name is restored into
            // CameraConst here; UUID is restored into the field only.
            if (savedInstanceState != null) {
                path = savedInstanceState.getString("path", "");
                UUID = savedInstanceState.getString("UUID", "");
                CameraConst.setFolderName(path);
            }
        }

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mResouse = this.getResources();
        setContentView(R.layout.activity_camera);

        // 创建CameraController
        mCameraController = new CameraControllerManager(this, mHandler,
                mSurfaceHolder, mResouse);

        // The take type comes from the "takeType" extra, defaulting to 0. Type 111 starts on the
        // second grid by setting crossType to 1.
        mCameraController.setCompress(isCompress);
        if (intent != null) {

            mCameraController.setTakeType(intent.getIntExtra("takeType", 0));
            if (mCameraController.getTakeType() == 111) {
                mCameraController.setCrossType(1);
            }
        }

        // 启动方向监听器
        mCameraController.startOrientationEventListener();
        // 初始化手势
        mGesture = new GestureDetector(this, new SurfaceViewGestureListener());
        // 初始化手动缩放的手势
        mScaleGestureListener = new SurfaceViewScaleGestureListener();
        // The detectors must exist before initView installs the touch listener that feeds them.
        mScaleDetector = new ScaleGestureDetector(this, mScaleGestureListener);

        // Initial value only; onResume overwrites it from preferences.
        isVolumeTakePicture = mCameraController.isVolumeKeyTakePicture();
        // initView must run after the take type is set, because it chooses the layout by type.
        // initSurfaceHolder needs the surfaceSv that initView finds.
        initView();
        initSurfaceHolder();
        setDensity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept so onCreate can restore the folder if the activity is recreated without the
        // original extras.
        outState.putString("UUID", UUID);
        outState.putString("path", path);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The camera is opened only if none is held. On failure, the permission dialog is shown
        // and the method returns before the flash, tap and volume settings or the orientation
        // listener are applied.
        mPausing = false;

        // 设置相机
        if (mCamera == null) {
            mCamera = mCameraController.openCameraAndSetParameters();
        }
        if (mCamera == null) {
            isOpenCameraError = true;
            showCameraDialog();
            return;
        } else {
            SharedPreferences sp = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            // flushType 1 turns flash on and 0 turns it off; any other stored value leaves flash
            // as the controller set it. A missing key reads as 0.
            if (sp.getInt("flushType", 0) == 1) {
                mCameraController.setCameraFlash(true);
                iv_flash.setSelected(true);
            } else if (sp.getInt("flushType", 0) == 0) {
                mCameraController.setCameraFlash(false);
                iv_flash.setSelected(false);
            }

            // Tap-to-capture uses the highlight color and the TOUCH_SCREEN command; otherwise the
            // text is white and the command is FIRST_IN_FOCUS.
            if (sp.getBoolean("touchTake", false)) {
                tv_click_screen.setSelected(true);
                tv_click_screen.setTextColor(Color.parseColor("#d59d39"));
                mCameraController.setCommandEvent(CommandEvent.TOUCH_SCREEN);
            } else {
                tv_click_screen.setSelected(false);
                tv_click_screen.setTextColor(Color.parseColor("#ffffff"));
                mCameraController.setCommandEvent(CommandEvent.FIRST_IN_FOCUS);
            }

            if (sp.getBoolean("volumeKeyTakePic", false)) {
                tv_audio.setText("音量键(拍照)");
                tv_audio.setSelected(true);
            } else {
                tv_audio.setText("音量键(焦距)");
                tv_audio.setSelected(false);
            }
            isVolumeTakePicture = sp.getBoolean("volumeKeyTakePic", false);

            // Set only by an earlier onPause. After a pause, preview is started here; on the first
            // start it comes from surfaceChanged.
            if (isEverStartCamera) {
                updateCameraUI();
            }
            mMaxZoom = mCameraController.getMaxCameraZoom();
            mZoomSeekBar.setMax(mMaxZoom);
            // 方向监听器
            mCameraController.enableOrientationEventListener();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // After a failed open there is no camera to release, so only the orientation listener is
        // stopped.
        if (isOpenCameraError) {
            mCameraController.disableOrientationEventListener();
        } else {
            // mPausing is set before anything else, so handler cases and runnables that run during
            // teardown return early.
            mPausing = true;

            // 去除所有队列中消息
            removeAllMessageInHandlerQueue();
            // 取消自动对焦策略
            mCameraController.cancelAutoFocusStrategy();

            // 关闭并且释放相机
            mCameraController.stopAndReleaseCamera();
            // 关闭方向监听器
            mCameraController.disableOrientationEventListener();

            mCamera = null;
            // Tells the next onResume to restart preview itself.
            isEverStartCamera = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both branches release the camera. Only the normal branch drops the handler and resources
        // and resets the static CameraConst values to their defaults.
        if (isOpenCameraError) {
            isOpenCameraError = false;
            // 关闭并且释放相机
            mCameraController.stopAndReleaseCamera();
        } else {
            // 关闭并释放相机
            mCameraController.stopAndReleaseCamera();
            mHandler = null;
            mResouse = null;
            isEverStartCamera = false;

            resetCameraConst();
        }
    }

    /**
     * 点击屏幕
     */
    private void touchScreen(MotionEvent e) {
        // No focus is attempted without an open camera.
        if (mCamera == null) {
            return;
        }
        // 取消待执行的移动对焦和隐藏对焦框消息
        mHandler.removeMessages(
                3);
        mHandler.removeMessages(
                4);

        // The focus frame is drawn through the handler queue at the tapped XTouch/YTouch position.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 显示对焦框
                mCameraController.startAndShowFocusView(XTouch, YTouch);
            }
        });
        //如果正在执行自动对焦
        if (mCameraController.getCameraState() == CameraState.AUTO_FOCUSING) {
            // A running autofocus is cancelled first, so the tap's focus replaces it.
            mCameraController.cancelAutoFocusStrategy();
        }
        //如果正在拍照
        if (mCameraController.getCameraState() == CameraState.TAKING_PICTURE) {
            // While a picture is being taken, the frame is shown but no focus runs.
            return;
        }
        // 执行自动对焦策略
        mCameraController.executeAutoFocusStrategy(e);

    }

    /**
     * 点击拍照
     */
    private void clickTakeBtn() {
        // Capture is blocked when CameraConst says permission is missing, and the stored reason is
        // shown instead.
        if (!CameraConst.IS_HAS_CAPTURE_PERMISSION) {
            showToast(CameraConst.PERMISSION_REASON);
            return;
        }

        // The listener is notified before the slot check, so it fires even when the grid is full.
        if (CameraConst.CAPTURE_LISTENER != null) {
            CameraConst.CAPTURE_LISTENER.onCapture();
        }
        // Types 110 and 111 check the grid chosen by crossType, other non-zero types check
        // adapter1, and each shows a toast when no empty slot remains. Type 0 has no grid: the
        // "NoFocusTake" extra selects the getPreview flag, and otherwise capture() is called.
        if (mCameraController.getTakeType() == 110 ||
                mCameraController.getTakeType() == 111) {
            if (mCameraController.getCrossType() == 0) {
                if (getEmptyCommonPhoto(adapter1) == null) {
                    CommonToast.showShortToast("最多可拍摄3张进站照");
                } else {
                    mCameraController.setGetPreview(true);
                }
            } else {
                if (getEmptyCommonPhoto(adapter2) == null) {
                    CommonToast.showShortToast("最多可拍摄3张到站照");
                } else {
                    mCameraController.setGetPreview(true);
                }
            }
        } else if (mCameraController.getTakeType() != 0) {
            if (getEmptyCommonPhoto(adapter1) == null) {
                CommonToast.showShortToast("最多可拍摄3张");
            } else {
                mCameraController.setGetPreview(true);
            }
        } else {
            //不需要对焦
            if (getIntent().getBooleanExtra("NoFocusTake", false)) {
                mCameraController.setGetPreview(true);
            } else {
                mCameraController.capture();
            }
        }
    }

    private void initView() {

        cancleCameraIV = (TextView) findViewById(R.id.tv_cancle_camera);

        captureBtn = (ImageView) findViewById(R.id.id_capture_btn);

        iv_flash = (ImageView) findViewById(R.id.iv_flash);

        tv_click_screen = (TextView) findViewById(R.id.tv_click_screen);

        tv_audio = (TextView) findViewById(R.id.tv_audio);

        mZoomSeekBar = (SeekBar) findViewById(R.id.zoom_seekbar_def);

        iv_foucs_big = (ImageView) findViewById(R.id.iv_foucs_big);

        iv_foucs_small = (ImageView) findViewById(R.id.iv_foucs_small);

        tv1 = (TextView) findViewById(R.id.tv1);

        tv2 = (TextView) findViewById(R.id.tv2);

        rv1 = (RecyclerView) findViewById(R.id.rv1);

        rv2 = (RecyclerView) findViewById(R.id.rv2);

        tv_complete = (TextView) findViewById(R.id.tv_complete);

        ll_bottom1 = (LinearLayout) findViewById(R.id.ll_bottom1);

        view_cut = findViewById(R.id.view_cut);

        // SurfaceView初始化
        surfaceSv = (SurfaceView) findViewById(R.id.id_area_sv);
        // Pinch zoom is fed only when the parameters support zoom and the API is at least 8. The
        // gesture detector always gets the event, and returning true consumes it so the rest of
        // the gesture keeps arriving.
        surfaceSv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // 手动缩放(系统版本至少为api 8才能手动缩放)
                if (mCameraController.getCurrentParameters()
                        .isZoomSupported()) {
                    if (ApiChecker.AT_LEAST_8) {
                        mScaleDetector.onTouchEvent(e);
                    }
                }
                // 开始手势事件
                mGesture.onTouchEvent(e);
                return true;
            }
        });
        final SurfaceHolder holder = surfaceSv.getHolder();
        // Below API 11, the preview surface must use push buffers.
        if (!ApiChecker.AT_LEAST_11) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // 监听滑块改变
        mZoomSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // Progress at or above mMaxZoom - 1 is applied as mMaxZoom - 1: with mMaxZoom
                    // 30, progress 29 or 30 sets zoom 29, and 10 sets 10. mZoomProgress keeps the
                    // raw progress. fromUser is not checked, so setProgress calls from pinch,
                    // volume keys and the buttons also reach this code.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // 判断mCamera防止崩溃
                        if (mCamera == null) {
                            return;
                        }
                        mZoomProgress = seekBar.getProgress();
                        if (mZoomProgress >= 0
                                && mZoomProgress < mMaxZoom - 1) {
                            // 设置摄像头变焦
                            mCameraController.setCameraZoom(mZoomProgress);
                        } else {
                            // 设置摄像头变焦
                            mCameraController.setCameraZoom(mMaxZoom - 1);
                        }
                    }
                });

        // Types 110 and 111 get two tabs, two three-column grids and a complete button.
        if (mCameraController.getTakeType() == 110 ||
                mCameraController.getTakeType() == 111) {
            tv_complete.setVisibility(View.VISIBLE);
            ll_bottom1.setVisibility(View.VISIBLE);
            tv_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Empty slots are removed before the lists are attached, so only filled slots
                    // are returned. Each path and whether its file exists are logged under
                    // external storage, then the screen finishes with result code -2.
                    removeEmptyPhoto(adapter1);
                    removeEmptyPhoto(adapter2);
                    Intent intent = new Intent();
                    intent.putExtra("list1", adapter1.getList());
                    intent.putExtra("list2", adapter2.getList());

                    for (CommonPhoto temp :
                            adapter1.getList()) {
                        NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "adapter1.getList()  " + temp.getPath() + "--" + new File(temp.getPath()).exists());
                    }
                    for (CommonPhoto temp :
                            adapter2.getList()) {
                        NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "adapter2.getList()  " + temp.getPath() + "--" + new File(temp.getPath()).exists());
                    }
                    setResult(-2, intent);
                    CameraActivity.this.finish();

                }
            });
            // Colors the tab that matches the starting crossType.
            setTvStatus();
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCameraController.setCrossType(0);
                    setTvStatus();

                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCameraController.setCrossType(1);
                    setTvStatus();

                }
            });
            rv1.setLayoutManager(new GridLayoutManager(this, 3));
            rv2.setLayoutManager(new GridLayoutManager(this, 3));
            adapter1 = new PhotoAdapter(this);
            adapter2 = new PhotoAdapter(this);
            Intent intent = getIntent();
            if (intent != null) {
                // Incoming paths are copied into slots by index. The intent must carry list1 and
                // list2, each no longer than its adapter's slot list.
                ArrayList<CommonPhoto> list1 = (ArrayList<CommonPhoto>) intent.getSerializableExtra("list1");
                for (int i = 0; i < list1.size(); i++) {
                    adapter1.getList().get(i).setPath(list1.get(i).getPath());
                }

                ArrayList<CommonPhoto> list2 = (ArrayList<CommonPhoto>) intent.getSerializableExtra("list2");
                for (int i = 0; i < list2.size(); i++) {
                    adapter2.getList().get(i).setPath(list2.get(i).getPath());
                }
            }
            rv1.setAdapter(adapter1);
            rv2.setAdapter(adapter2);
        } else if (mCameraController.getTakeType() != 0) {
            tv_complete.setVisibility(View.VISIBLE);
            ll_bottom1.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tab).setVisibility(View.GONE);
            // -2 is WRAP_CONTENT height, with zero weight.
            rv1.setLayoutParams(new LinearLayout.LayoutParams(PublicUtil.dip2px(this, 185.0f), -2, 0.0f));
            rv2.setVisibility(View.GONE);

            tv_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same completion flow as the two-grid case, but only list1 is returned.
                    removeEmptyPhoto(adapter1);
                    Intent intent = new Intent();
                    intent.putExtra("list1", adapter1.getList());
                    for (CommonPhoto temp :
                            adapter1.getList()) {
                        NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "adapter1.getList()  " + temp.getPath() + "--" + new File(temp.getPath()).exists());
                    }
                    setResult(-2, intent);
                    finish();
                }
            });
            rv1.setLayoutManager(new GridLayoutManager(this, 3));
            adapter1 = new PhotoAdapter(this);
            Intent intent = getIntent();
            if (intent != null) {
                ArrayList<CommonPhoto> list1 = (ArrayList<CommonPhoto>) intent.getSerializableExtra("list1");
                for (int i = 0; i < list1.size(); i++) {
                    adapter1.getList().get(i).setPath(list1.get(i).getPath());
                }
            }
            rv1.setAdapter(adapter1);
        }


        // All five views share onClick, which dispatches by view id.
        captureBtn.setOnClickListener(this);
        cancleCameraIV.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        tv_click_screen.setOnClickListener(this);
        tv_audio.setOnClickListener(this);
    }

    private void setTvStatus() {
        // crossType 0 highlights tv1 and 1 highlights tv2; other values leave both colors
        // unchanged.
        if (mCameraController.getCrossType() == 0) {
            tv1.setTextColor(getResources().getColor(R.color.blue));
            tv2.setTextColor(getResources().getColor(R.color.white));
        } else if (mCameraController.getCrossType() == 1) {
            tv1.setTextColor(getResources().getColor(R.color.white));
            tv2.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * 移除路径为空的照片
     */
    private void removeEmptyPhoto(PhotoAdapter adapter) {
        // Removing through the iterator lets slots be deleted during traversal.
        Iterator<CommonPhoto> iterator = adapter.getList().iterator();
        while (iterator.hasNext()) {
            if ("".equals(iterator.next().getPath())) {
                iterator.remove();
            }
        }
    }

    /**
     * 调用controller中的初始化相机，更新界面
     */
    public void updateCameraUI() {
        // 开启Preview
        if (mCameraController != null) {
            // Starts preview with the current holder. On failure, the user sees a toast and the
            // screen closes before any controls are shown.
            mCameraController.setStartPreview(mCamera, mSurfaceHolder);
        }

        if (mCameraController.isStart_preview_failed()) {
            showToast("预览失败，请稍后重试");
            finish();
            return;
        }

        if (surfaceSv != null) {
            surfaceSv.setEnabled(true);
        }
        mZoomSeekBar.setVisibility(View.VISIBLE);
        captureBtn.setVisibility(View.VISIBLE);
    }

    // 初始化SurfaceViewHolder及监听器
    private void initSurfaceHolder() {
        // 启动Surface
        mSurfaceHolder = surfaceSv.getHolder();
        // Keeps the screen awake and registers this activity, so surfaceChanged can start preview
        // once the surface is ready.
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.addCallback(this);
    }

    // 去除所有队列中消息
    private void removeAllMessageInHandlerQueue() {
        // Only messages 1 to 5 are removed. Runnables posted to the handler stay queued, which is
        // why the first-focus runnable checks mPausing.
        if (this.mHandler != null) {
            this.mHandler
                    .removeMessages(1);
            this.mHandler
                    .removeMessages(2);
            this.mHandler
                    .removeMessages(3);
            this.mHandler
                    .removeMessages(4);

            this.mHandler
                    .removeMessages(5);
        }
    }

    /**
     * 初始化相机状态
     *
     * @param isAfterTaken 是否为拍照后恢复，决定首次自动对焦的延时
     */
    private void initCameraState(boolean isAfterTaken) {
        // Resets command, state and the picture flag before scheduling focus. The delay is 300 ms
        // after a shot and 700 ms after a surface change.
        int mAutoFocusInterval;
        // 设置初始状态为自动对焦
        mCameraController.setCommandEvent(CommandEvent.FIRST_IN_FOCUS);
        // 设置初始状态为空闲状态
        mCameraController.setCameraState(CameraState.IDLE);
        // 重置截取图片状态
        mCameraController.setPicTaked(false);

        if (isAfterTaken) {
            mAutoFocusInterval = 300;
        } else {
            mAutoFocusInterval = 700;
        }

        if (mCameraController.isSupportAutoFocus()
                && mCameraController.getCommandEvent() == CommandEvent.FIRST_IN_FOCUS) {
            // 执行第一次的自动对焦
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again when the runnable runs, because within the delay the activity
                    // may pause, the camera may be released, or the command may change.
                    if (mPausing
                            || mCameraController.getCommandEvent() != CommandEvent.FIRST_IN_FOCUS
                            || mCamera == null) {
                        return;
                    }
                    mCameraController.executeAutoFocus();
                }
            }, mAutoFocusInterval);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 always returns the result, and request 20 only with result code 22. Request
        // 6709 passes the result code to onCropResult.
        switch (requestCode) {
            case 100:
                mCameraController.returnResult();
                break;
            case 20:
                if (resultCode == 22) {
                    mCameraController.returnResult();
                }
                break;
            case 6709:
                mCameraController.onCropResult(resultCode);
                break;
            default:
                break;
        }
    }

    /*
     * 拦截按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回键、拍照键、音量+、音量-
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the cancel button: it deletes taken files and finishes.
            cancleCameraIV.performClick();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickTakeBtn();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Zoom moves by a quarter of the maximum. With mMaxZoom 30, up adds (int)7.5 = 7,
            // while down from 5 computes 5 - 7.5 = -2.5, truncates to -2 and clamps to 0. In
            // capture mode, either volume key takes a photo.
            if (!isVolumeTakePicture) {
                // 判断是否支持变焦
                if (mCameraController.getCurrentParameters().isZoomSupported()) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        mZoomProgress += (int) (mMaxZoom * 0.25f);
                    } else {
                        mZoomProgress = (int) (mZoomProgress - mMaxZoom * 0.25f);
                    }
                    if (mZoomProgress <= 0) {
                        mZoomProgress = 0;
                    } else if (mZoomProgress >= mMaxZoom) {
                        mZoomProgress = mMaxZoom;
                    }
                    // 设置摄像头变焦
                    mCameraController.setCameraZoom(mZoomProgress);
                    // 同步缩放滑块
                    mZoomSeekBar.setProgress(mZoomProgress);
                }
            } else {
                clickTakeBtn();
            }
        }

        // Every key event is still passed to super after this handling.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 某个View被点击后回调
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_flash) {
            // Without any supported flash mode, the toggle does nothing but show a toast.
            if (mCameraController.getCurrentParameters().getSupportedFlashModes() == null) {
                showToast("不支持闪光灯");
                return;
            }
            iv_flash.setSelected(!iv_flash.isSelected());
            mCameraController.setCameraFlash(iv_flash.isSelected());
            SharedPreferences sp = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored as 1 or 0, the values onResume reads back.
            editor.putInt("flushType", iv_flash.isSelected() ? 1 : 0);
            editor.commit();
        }
        if (v.getId() == R.id.tv_click_screen) {
            tv_click_screen.setSelected(!tv_click_screen.isSelected());

            SharedPreferences sp = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("touchTake", tv_click_screen.isSelected());
            editor.commit();

            // Returning after enabling skips the remaining id checks, which could not match
            // anyway.
            if (tv_click_screen.isSelected()) {
                tv_click_screen.setTextColor(Color.parseColor("#d59d39"));
                mCameraController.setCommandEvent(CommandEvent.TOUCH_SCREEN);
                return;
            } else {
                tv_click_screen.setTextColor(Color.parseColor("#ffffff"));
                mCameraController.setCommandEvent(CommandEvent.FIRST_IN_FOCUS);
            }
        }

        if (v.getId() == R.id.tv_audio) {
            tv_audio.setSelected(!tv_audio.isSelected());
            if (tv_audio.isSelected()) {
                tv_audio.setText("音量键(拍照)");
            } else {
                tv_audio.setText("音量键(焦距)");
            }

            SharedPreferences sp = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("volumeKeyTakePic", tv_audio.isSelected());
            editor.commit();

            // Updating the field makes the next volume key press use the new mode without waiting
            // for a resume.
            isVolumeTakePicture = tv_audio.isSelected();
        }

        if (v.getId() == R.id.id_capture_btn) {
            clickTakeBtn();
            return;
        }

        // Cancel deletes any files already taken and finishes without setting a result.
        if (v.getId() == R.id.tv_cancle_camera) {
            mCameraController.hideFocusView();
            // 删除已经拍过的图片的文件
            mCameraController.deletePicFile();
            this.finish();
            return;
        }
    }

    public void showToast(String str) {
        // One toast is created and then reused, so rapid messages replace each other.
        if (this.mToast == null) {
            this.mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            this.mToast.setText(str);
            this.mToast.setDuration(Toast.LENGTH_SHORT);
        }
        this.mToast.show();
    }

    /**
     * 计算屏幕密度
     */
    public void setDensity() {
        // Screen metrics are stored in static CameraConst fields.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CameraConst.density = dm.density;
        CameraConst.heightPixels = dm.heightPixels;
        CameraConst.widthPixels = dm.widthPixels;
    }

    /**
     * 清空CameraConst
     */
    public void resetCameraConst() {

        // These statics outlive the activity, so the folder, size, quality and feature flags are
        // put back to their defaults for the next caller.
        CameraConst.setFolderName("");
        CameraConst.MAX_PICTURE_SIZE = 1920;
        CameraConst.MAX_PICTURE_COMPRESS_SIZE_VALUE = 1280;
        CameraConst.PICTURE_QUALITY = 92;

        CameraConst.IS_HAS_FLASH = true;

        CameraConst.IS_HAS_TOUCH_CAPTURE = true;
        CameraConst.IS_HAS_VOLUME_ZOOM = true;

        CameraConst.IS_HAS_CAPTURE_PERMISSION = true;
        CameraConst.PERMISSION_REASON = "";
    }


    // 弹出不开启相机权限的dialog
    private void showCameraDialog() {
        // The dialog is built once and reused. It cannot be cancelled by touch or back, so the
        // user must pick settings or cancel, and both finish the screen.
        if (dialog == null) {
            dialog = new Dialog(this,
                    R.style.custom_dialog);
            dialog.show();
            // 添加到我们的dialog中
            dialog.setContentView(R.layout.layout_custom_dialog);
            Window dialogWindow = dialog.getWindow();
            TextView tvTitle = (TextView) dialogWindow
                    .findViewById(R.id.tv_title1);
            tvTitle.setVisibility(View.VISIBLE);
            TextView tvDialogContent = (TextView) dialogWindow
                    .findViewById(R.id.tv_content1);
            tvDialogContent.setText("您的相机权限被禁止，请前往打开");

            Button btnConfirm = (Button) dialogWindow
                    .findViewById(R.id.btn_confirm1);
            btnConfirm.setText("去设置");
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 9 and later open the app-details settings page for this package; older
                    // versions use the legacy settings class with the package name extra.
                    if (Build.VERSION.SDK_INT >= 9) {
                        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i.setData(Uri.fromParts(
                                "package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        i.setAction(Intent.ACTION_VIEW);
                        i.setClassName(
                                "com.android.settings",
                                "com.android.settings.InstalledAppDetails");
                        i.putExtra(
                                "com.android.settings.ApplicationPkgName",
                                getPackageName());
                    }
                    startActivity(i);
                    // 停止显示对焦框
                    mCameraController.hideFocusView();
                    // 删除已经拍过的图片的文件
                    mCameraController.deletePicFile();
                    finish();
                }
            });

            Button btnCancle = (Button) dialogWindow
                    .findViewById(R.id.btn_cancle1);
            btnCancle.setText("取消");
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        // Showing only when not finishing and not already visible prevents stacked dialogs on
        // repeated resumes.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void foucs_small(View view) {

        // Subtracts a quarter of the maximum as a float, then truncates: with mMaxZoom 30, 20
        // becomes 12.5 and then 12, and 5 becomes -2 and is clamped to 0.
        mZoomProgress = (int) (mZoomProgress - mMaxZoom * 0.25f);
        if (mZoomProgress <= 0) {
            mZoomProgress = 0;
        } else if (mZoomProgress >= mMaxZoom) {
            mZoomProgress = mMaxZoom;
        }
        // 设置摄像头变焦
        mCameraController.setCameraZoom(mZoomProgress);
        // 同步缩放滑块
        mZoomSeekBar.setProgress(mZoomProgress);
    }

    public void foucs_big(View view) {
        // Adds the truncated quarter: with mMaxZoom 30, 20 becomes 27, and 27 becomes 34 and is
        // clamped to 30.
        mZoomProgress += (int) (mMaxZoom * 0.25f);
        if (mZoomProgress <= 0) {
            mZoomProgress = 0;
        } else if (mZoomProgress >= mMaxZoom) {
            mZoomProgress = mMaxZoom;
        }
        // 设置摄像头变焦
        mCameraController.setCameraZoom(mZoomProgress);
        // 同步缩放滑块
        mZoomSeekBar.setProgress(mZoomProgress);
    }
}
