/*
 * Manages a horizontal strip of photo thumbnails that are taken with the camera, picked from the
 * gallery or restored from saved state, and keeps it matched to an in-memory list of Photo
 * records. A capture runs in steps: take() starts the host activity's camera flow, registers the
 * orientation sensor and watches the photo folder, and onTakePhotoResult() later builds a Photo
 * from the result, the best available location and the latched sensor values. Thumbnail taps open
 * a viewer for a result, and onActivityResult() rebuilds the strip from the list that comes back.
 * The listener set with setLoadedListenner() is told each time the list reaches a settled state,
 * and isPhotoListFinnished blocks thumbnail clicks while a capture or viewer call is pending. The
 * flags and the list are saved to the Bundle and restored in onCreateView().
 */
package com.sh.collectiondata.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.collection.location.TraceUtil;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.LocationUtils;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.utils.FilesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sh.busstationcollection.interfaces.PhotoListLoadListener;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.PhotoListDto;
import com.sh.collectiondata.interfaces.PhotoWithoutEditEvent;
import com.sh.collectiondata.ui.activity.common.LookPhotoActivity;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.PhotoLayout;
import com.sh.collectiondata.ui.widget.boxing.Boxing;
import com.sh.collectiondata.ui.widget.boxing.model.config.BoxingConfig;
import com.sh.collectiondata.ui.widget.boxing.model.entity.BaseMedia;
import com.sh.collectiondata.ui.widget.boxing.view.BoxingActivity;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoFragment extends BaseFragment implements OnClickListener, SensorEventListener {
    /**
     * View id given to every thumbnail ImageView so onClick() can tell a thumbnail tap from a tap
     * on the take button.
     */
    private static final int imagViewId = 1;
    public static final int ACTION_CAMERA = 0;
    public static final int ACTION_IMAGES = 1;
    /**
     * Upper bound on photoList size. The take button is hidden once the list reaches it, and
     * gallery imports stop adding at it.
     */
    public int maxPhotoNum = 3;
    /**
     * Each entry has a thumbnail in lay_views whose PhotoLayout tag is the entry's UUID and whose
     * ImageView tag is the entry itself.
     */
    private List<Photo> photoList = new ArrayList<Photo>();
    /**
     * Holds the thumbnails with iv_take as the trailing child. New thumbnails are inserted at
     * childCount - 1 so the button stays last.
     */
    LinearLayout lay_views;
    ImageView iv_take;
    public int photoType = -1;// 拍照类型
    public int isNeedLocation = 1; // 拍照是否需要获取定位 1、需要，0 不需要
    public String path = "";
    /**
     * True while the photo viewer launched from onClick() has not returned. It is saved across
     * recreation so onCreateView() knows to defer restoring the list.
     */
    private boolean isCallForResult = false;// 查看照片是否有返回结果
    /**
     * Set once a capture has been started. After recreation, a false value means no capture was
     * pending, so the list is marked finished at once.
     */
    private boolean isCallTakePhotoResult = false;// 拍照是否有返回结果
    /**
     * False while a capture, import or viewer call is pending. Thumbnail clicks are ignored until
     * it is true again.
     */
    public boolean isPhotoListFinnished = true;// 查看照片是否完成
    private boolean isAllowEidt = true;// 是否允许编辑
    /**
     * Set on recreation. It makes the next onCannelTakePhoto() skip its listener callback, and
     * both take() and that method clear it.
     */
    private boolean isOnDestory = false;
    /**
     * Kept in a field so the watcher stays reachable; a garbage-collected FileObserver stops
     * delivering events.
     */
    private FileObserver observer;
    /**
     * Photo list JSON that was saved while the viewer was open. onActivityResult() uses it when
     * the viewer returns no data.
     */
    private String savedDtoJson;// 等待查看照片结果时保存的照片列表

    // 计算长宽
    HorizontalScrollView sv_view;
    private int width;
    private int height;
    /**
     * Left margin in pixels (10 dp) placed between neighbouring thumbnails and before the take
     * button.
     */
    private int space;
    AQuery query;
    PhotoListLoadListener loadedListenner;// 已加载完毕事件监听
    PhotoWithoutEditEvent photoWithoutEditEvent;// 不能编辑，点击照片事件
    //传感器 角度与方向
    float currentDirection;
    /**
     * direction and angle are updated continuously by onSensorChanged(). currentDirection and
     * currentAngle are snapshots latched at capture time and copied into new Photo records.
     */
    float direction;// 方向
    float currentAngle;
    float angle;// 角度
    /**
     * Location for the capture in progress. take() clears it, the folder watcher or the photo
     * result fills it, and onTakePhotoResult() queries a real-time fix if it is still null.
     */
    Point location;
    SensorManager sm;
    public TakePhotoFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the strip, sizes the take button and, when a Bundle is present, restores the flags
     * and either rebuilds the thumbnails or keeps the list JSON for the pending viewer result.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_take_photo, null);
        lay_views = (LinearLayout) v.findViewById(R.id.lay_views);
        iv_take = (ImageView) v.findViewById(R.id.iv_take);
        sv_view = (HorizontalScrollView) v.findViewById(R.id.sv_view);
        iv_take.setOnClickListener(this);
        FragmentActivity activity = getActivity();
        if (query == null && activity != null) {
            query = new AQuery(activity);
        }
        if (activity != null) {
            sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            width = activity.getWindowManager().getDefaultDisplay().getWidth() / 4;
            // Thumbnails are 80 dp wide and 120 dp tall. The take button uses the width for both
            // sides, so it is an 80 dp square.
            width = PublicUtil.dip2px(activity.getApplicationContext(), 80);
            height = PublicUtil.dip2px(activity.getApplicationContext(), 120);
            space = PublicUtil.dip2px(getActivity(), 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.leftMargin = 0;
            iv_take.setLayoutParams(params);
        }
        if (savedInstanceState != null) {
            isOnDestory = true;
            isNeedLocation = savedInstanceState.getInt("isNeedLocation");
            photoType = savedInstanceState.getInt("photoType");
            maxPhotoNum = savedInstanceState.getInt("maxPhotoNum");
            isCallForResult = savedInstanceState.getBoolean("isCallForResult");
            isCallTakePhotoResult = savedInstanceState.getBoolean("isCallTakePhotoResult");
            isPhotoListFinnished = savedInstanceState.getBoolean("isPhotoListFinnished");
            isAllowEidt = savedInstanceState.getBoolean("isAllowEidt");
            path = savedInstanceState.getString("path");
            // When the viewer was open at save time, its result will bring back the list, so the
            // JSON is only kept here rather than drawn now.
            if (!isCallForResult) {
                PhotoListDto dto = GsonUtils.fromJson(savedInstanceState.getString("Dto"), PhotoListDto.class);
                if (dto != null) {
                    List<Photo> list = dto.list;
                    if (list != null && list.size() > 0) {
                        this.photoList.addAll(list);
                        initPhotos();
                    }
                }
            } else {
                savedDtoJson = savedInstanceState.getString("Dto");
            }
            // No capture was pending, so nothing else will finish the list. It is marked done here
            // and the listener is told.
            if (!isCallTakePhotoResult) {
                isPhotoListFinnished = true;
                if (loadedListenner != null) {
                    loadedListenner.loadedCallBack(photoType);
                }
            }
        }
        // The button is shown only when editing is allowed and fewer than maxPhotoNum photos
        // exist. Otherwise it is INVISIBLE, which keeps its space in the layout.
        iv_take.setVisibility(isAllowEidt ? photoList.size() < maxPhotoNum ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);
        // Cleared after the restore decision so a later save does not carry the stale viewer flag.
        isCallForResult = false;
        return v;
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Adds one thumbnail per listed photo in front of the take button. With an empty list the
     * strip is reset to just the button; with a full list the button is removed after the
     * thumbnails are added.
     */
    public void initPhotos() {
        if (photoList == null) {
            return;
        }
        int photoSize = photoList.size();
        if (photoSize == 0) {
            lay_views.removeAllViews();
            iv_take.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_take.getLayoutParams();
            params.leftMargin = 0;
            // Re-adding the button after removeAllViews() makes it the only child, so the next
            // thumbnail insert at index 0 lands before it.
            lay_views.addView(iv_take, params);
            return;
        }
        if (photoSize == maxPhotoNum) {
            iv_take.setVisibility(View.GONE);
            for (int i = 0; i < photoSize; i++) {
                reStorePhoto(photoList.get(i));
            }
            lay_views.removeView(iv_take);
        } else {
            for (int i = 0; i < photoSize; i++) {
                reStorePhoto(photoList.get(i));
            }
            // With room for more photos, the button stays last and gets the 10 dp gap from the
            // thumbnail before it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_take.getLayoutParams();
            params.leftMargin = space;
            iv_take.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //拍照
    Handler handler = new Handler();

    /**
     * Starts a capture. The UUID is "-1" for a new photo or the UUID of an existing photo to
     * replace it. When free storage, divided by 1024 twice, is under 40, a notice is shown and the
     * capture starts only after it is dismissed through its button.
     */
    public void takePhoto(final String UUID) {
        if (PublicUtil.getAvailableStorage() / 1024f / 1024f < 40f) {
            CustomDialog.createNotifation(getActivity(), "手机可用磁盘容量低于40MB，可能无法正确保存照片，建议清理后再拍照。", "知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    take(UUID);
                }
            });
        } else {
            take(UUID);
        }
    }

    /**
     * Does nothing unless the host is a TakePhotoActivity and a save folder is set. Otherwise it
     * prepares tracking, the sensor and PhotoParams, hands them to the activity and marks a
     * capture as pending.
     */
    private void take(final String UUID) {
        final TakePhotoActivity activity = (TakePhotoActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(this.path)) {
            CommonToast.showShortToast("照片路径不能为空");
            return;
        }
        if(loadedListenner!=null) {
            // For photo type 11, trace recording is switched on through whichever location backend
            // LocationUtils.isNewLocation selects, before the listener is told the camera is
            // opening.
            if(photoType==11){
                if (LocationUtils.isNewLocation) {
                    LocationUtils.getInstance().setRecord(true, "TakePhotoFragment.takePhoto");
                } else {
                    TraceUtil.setRecord(activity.getApplicationContext(), true);
                }
            }
            loadedListenner.openCarmer();
        }
        // The orientation listener runs at game rate only during the capture. onTakePhotoResult()
        // unregisters it.
        if (sm != null) {
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        PhotoParams params = new PhotoParams();
        params.isOnlyPhoto = 1;
        params.UUID = UUID;
        // The file name is the current time in milliseconds plus ".jpg", for example
        // 1700000000000.jpg.
        params.fileName = System.currentTimeMillis() + ".jpg";
        params.path = path;
        if (photoType == 20 ||
                photoType == 11 ||
                photoType == 30) {// 限定拍照尺寸
            // Types 20, 11 and 30 are captured at size L with identifyStatus 1. All other types
            // use size M.
            params.identifyStatus = 1;
            params.photoSize = PhotoSize.L;
        } else {
            params.photoSize = PhotoSize.M;
        }
        activity.currentPhotoType = this.photoType;
        activity.startTakePhoto(params);
        // These flags make onClick() ignore thumbnail taps and make a saved state remember the
        // pending capture until a result or a cancel arrives.
        this.isCallTakePhotoResult = true;
        this.isPhotoListFinnished = false;
        isOnDestory = false;
        // Clearing the location makes sure a fix from an earlier capture is not attached. The
        // folder watcher or the result supplies a new one.
        location = null;
        setFilePath(path);
    }

    /**
     * Handles the camera result. It ends the sensor listening, stops on a failed or missing
     * result, replaces the file of an existing photo on a retake, or otherwise adds a new
     * thumbnail and Photo once the bitmap has loaded.
     */
    public void onTakePhotoResult(PhotoResult photoResult) {
        if (sm != null) {
            sm.unregisterListener(this);
        }
        // A null result or a negative status ends the capture without changes, but still releases
        // the click lock and notifies the listener.
        if (photoResult == null || photoResult.getStatus() < 0) {
            isPhotoListFinnished = true;
            if (loadedListenner != null) {
                loadedListenner.loadedCallBack(photoType);
            }
            return;
        }
        final TakePhotoActivity activity = (TakePhotoActivity) getActivity();
        if (activity == null) {
            CommonToast.showShortToast("参数错误");
            isPhotoListFinnished = true;
            if (loadedListenner != null) {
                loadedListenner.loadedCallBack(photoType);
            }
            return;
        }
        // A location in the result takes priority, together with its angle and orientation, over
        // the values latched by the folder watcher.
        Point point = (Point) photoResult.getLocation();
        if(point!=null){
            this.location = point;
            currentAngle = photoResult.getAngle();
            currentDirection = photoResult.getOrientation();
        }
        // This check must run before reLoadImageView(), because it writes the new file name into
        // the matching Photo that the reload then reads.
        boolean isReTake = isReTakeCallBack(photoResult);
        if (isReTake) {
            LogUtil.i("Test", "重拍的，不能添加新的view");
            reLoadImageView(photoResult);
            return;
        }
        // The child count is taken before insertion. Insert position is index - 1, in front of the
        // take button, and a count above 1 means other thumbnails already exist and a left gap is
        // needed.
        final int index = lay_views.getChildCount();
        final PhotoLayout lay = new PhotoLayout(activity);
        final ImageView imageView = lay.getImageView();
        LinearLayout lay_status = lay.getLay_status();
        if (lay_status != null && lay_status.getVisibility() == View.VISIBLE) {
            lay_status.setVisibility(View.GONE);
        }
        imageView.setId(imagViewId);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 获取位置
        if (this.location == null) {
            this.location = MLocationManager.getInstance(activity.getApplicationContext()).getRealTimeLocation(true);
        }
        Log.i("liuji", "TakePhotoFragment --> onTakePhotoResult--> --------------------------->");

        // Decodes the saved file into an 80 dp-wide thumbnail. The Photo record is created only in
        // the callback, so the list and the strip change together after the bitmap is ready.
        query.id(imageView).image(new File(photoResult.getSourceFileName()), true, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
            @Override
            protected void callback(final String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // With photoType still at its -1 default, no record or view is added, and the
                // capture is only marked finished.
                if(photoType == -1){
                    isPhotoListFinnished = true;
                    if (loadedListenner != null) {
                        loadedListenner.loadedCallBack(photoType);
                    }
                    return;
                }
                Photo photo = new Photo();
                // A random UUID links the record to its PhotoLayout through the tag.
                // reLoadImageView() and retakes find the view by this value.
                photo.UUID = java.util.UUID.randomUUID().toString();
                lay.setTag(photo.UUID);
                photo.path = "";
                photo.fileName = url;
                photo.photoType = photoType;
                photo.angle = (int) currentAngle;
                photo.orientation = (int) currentDirection;
                // A latitude above 15 is treated as a usable fix. For example, a fix at latitude
                // 31.2 fills accuracy, x = longitude, y = latitude, speed, time and the folder
                // path, while an empty fix with latitude 0 falls through to the user's current
                // coordinates.
                if (location != null && location.getLatitude() > 15) {
                    photo.accuracy = (int) location.getAccuary();
                    photo.x = location.getLongitude();
                    photo.speed = location.getSpeed();
                    photo.y = location.getLatitude();
                    photo.path = TakePhotoFragment.this.path;
                    photo.time = location.getTime();
                    lay_status.setVisibility(View.GONE);
                    UmengUtil.onEvent(ConApplication.getContext(),"Station_photolocation_success");
                } else {
                    UmengUtil.onEvent(ConApplication.getContext(),"Station_photolocation_Fail");
                    photo.time = System.currentTimeMillis();
                    photo.x = ConApplication.getUserInfo().currentX;
                    photo.y = ConApplication.getUserInfo().currentY;
                    // The missing-location overlay is shown only when location is required, no
                    // camera callback is set and one of the fallback coordinates is 0.
                    if (isNeedLocation == 1 && onClickCameraCallBack == null) {
                        if (ConApplication.getUserInfo().currentX == 0
                                || ConApplication.getUserInfo().currentX == 0
                                || ConApplication.getUserInfo().currentY == 0
                                || ConApplication.getUserInfo().currentY == 0) {
                            lay_status.setVisibility(View.VISIBLE);
                        } else {
                            lay_status.setVisibility(View.GONE);
                        }
                    }
                }

                // A score below 100 opens the retake dialog for this photo's UUID. The photo is
                // still added below, and a retake later replaces its file.
                if (photoResult.getScore()<100){//拍照不清晰回弹对话框
                    showRetakePhotoDialog(photo.UUID);
                }else if (photoResult.getScore() < 100) {
                    showRetakePhotoDialog(photo.UUID);
                }
                iv.setTag(photo);
                photoList.add(photo);
                isPhotoListFinnished = true;
                if (loadedListenner != null) {
                    loadedListenner.loadedCallBack(photoType);
                }
                query.id(iv).image(bm);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // index 1 means only the take button is present, so the first thumbnail sits flush
                // left and each later one gets the 10 dp gap.
                if (index > 1) {
                    params.leftMargin = space;
                }
                lay.setLayoutParams(params);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iv_take.getLayoutParams();
                params1.leftMargin = space;
                iv_take.setLayoutParams(params1);
                // When the strip is empty, index - 1 is -1, which ViewGroup.addView treats as
                // appending at the end.
                lay_views.addView(lay, index - 1);
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                // With more than two photos in a strip longer than three, a short delayed post
                // scrolls to x = 2000. HorizontalScrollView clamps this to the end, so the newest
                // thumbnail comes into view after layout.
                if (photoList.size() > 2 && maxPhotoNum > 3) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sv_view.scrollTo(2000, 0);
                        }
                    }, 2);
                }

                // At the limit the button is set to GONE, so it takes no space at the end of the
                // strip.
                if (photoList.size() == maxPhotoNum) {
                    iv_take.setVisibility(View.GONE);
                }
            }
        }, FilesUtils.getByteCount((photoResult.getSourceFileName())));
    }

    /**
     * 检测是否为重拍的照片
     */
    private boolean isReTakeCallBack(PhotoResult result) {
        // A result without a UUID is always a new capture. New captures are started with "-1",
        // which no random UUID in the list matches.
        if (TextUtils.isEmpty(result.getUUID())) {
            return false;
        }
        for (Photo photo : photoList) {
            if (!TextUtils.isEmpty(photo.UUID)) {
                if (photo.UUID.equals(result.getUUID())) {
                    photo.fileName = result.getSourceFileName();
                    LogUtil.i("Test", "替换照片路径成功");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重新加载照片
     */
    private void reLoadImageView(PhotoResult result) {
        // The listener is told first because the list does not change size on a retake. Only the
        // thumbnail and possibly the location fields are updated.
        isPhotoListFinnished = true;
        if (loadedListenner != null) {
            loadedListenner.loadedCallBack(photoType);
        }
        final String uuid = result.getUUID();
        int childCount = lay_views.getChildCount();
        Point point = (Point) result.getLocation();
        for (int i = 0; i < childCount; i++) {
            // Only PhotoLayout children carry a String tag. The take button's tag is null here and
            // is skipped by the null check.
            String text = (String) lay_views.getChildAt(i).getTag();
            if (text != null && text.equals(uuid)) {
                PhotoLayout lay = (PhotoLayout) lay_views.getChildAt(i);
                ImageView imageView = lay.getImageView();
                LinearLayout lay_status = lay.getLay_status();
                if (lay_status != null && lay_status.getVisibility() == View.VISIBLE) {
                    lay_status.setVisibility(View.GONE);
                }
                for (Photo photo : photoList) {
                    if (photo.UUID.equals(uuid)) {
                        final String fileName = photo.fileName;
                        // The same latitude > 15 rule as for new photos. Without a valid fix, the
                        // old coordinates are kept.
                        if (point != null && point.getLatitude() > 15) {
                            photo.accuracy = (int) point.getAccuary();
                            photo.x = point.getLongitude();
                            photo.y = point.getLatitude();
                            photo.angle = (int) point.getAngle();
                            photo.time = point.getTime();
                            lay_status.setVisibility(View.GONE);
                        }
                        query.id(imageView).image(new File(fileName), true, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                query.id(iv).image(bm);
                            }
                        }, FilesUtils.getByteCount(fileName));
                        break;
                    }
                }
                break;
            }
        }
        LogUtil.i("Test", "当前照片得分:" + result.getScore());
        if (result.getScore()<100){//拍照不清晰回弹对话框
            showRetakePhotoDialog(result.getUUID());
        }else if (result.getScore() < 100) {
            showRetakePhotoDialog(result.getUUID());
        }
    }

    /**
     * 重新加载照片
     *
     */
    public void reStorePhoto(Photo photo) {
        // Adds one thumbnail for an already-known Photo. Entries without a file name are skipped,
        // and the overlay for missing location is shown only when the stored latitude y is 15 or
        // less and location is required.
        final TakePhotoActivity activity = (TakePhotoActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(photo.fileName)) {
            return;
        }
        int index = lay_views.getChildCount();
        PhotoLayout lay = new PhotoLayout(activity);
        lay.setTag(photo.UUID);
        if (isNeedLocation == 1 && onClickCameraCallBack == null) {
            lay.getLay_status().setVisibility(View.VISIBLE);
        }
        ImageView iv = lay.getImageView();
        LinearLayout lay_status = lay.getLay_status();
        if (lay_status != null && lay_status.getVisibility() == View.VISIBLE) {
            lay_status.setVisibility(View.GONE);
        }
        if (photo.y > 15) {
            lay_status.setVisibility(View.GONE);
        } else {
            if (isNeedLocation == 1 && onClickCameraCallBack == null) {
                lay_status.setVisibility(View.VISIBLE);
            }
        }
        iv.setTag(photo);
        iv.setId(imagViewId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        if (index > 1) {
            params.leftMargin = space;
        }
        lay.setLayoutParams(params);
        // Inserted in front of the last child, the same way as new captures, so callers must have
        // the take button already in lay_views.
        lay_views.addView(lay, index - 1);
        iv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        query.id(iv).image(new File(photo.fileName), true, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm,
                                    AjaxStatus status) {
                if (photoType == -1) {
                    return;
                }
                query.id(iv).image(bm);
            }
        }, FilesUtils.getByteCount((photo.fileName)));
    }

    /**
     * When set, the take button only calls this callback instead of starting a capture, and the
     * missing-location overlay is never shown.
     */
    OnClickCameraCallBack onClickCameraCallBack;

    @Override
    public void onClick(View v) {
        // The take button is matched by its layout id and thumbnails by imagViewId, so other views
        // that reach this listener fall through without effect.
        final int id = v.getId();
        if (id == R.id.iv_take) {
            if (onClickCameraCallBack != null) {
                onClickCameraCallBack.onClickNotify();
            } else {
                takePhoto("-1");
            }
            return;
        }
        // Thumbnail tap: read-only mode only reports the tapped Photo, while editable mode opens
        // the viewer with the whole list as JSON and the tapped position.
        if (id == imagViewId) {
            if (!isPhotoListFinnished) {
                return;
            }
            Photo photo = (Photo) v.getTag();
            if (!isAllowEidt) {// 不能修改，就预览
                if (photoWithoutEditEvent != null) {
                    photoWithoutEditEvent.onClickPhoto(photo);
                }
                return;
            }
            if (TextUtils.isEmpty(this.path)) {
                return;
            }
            if (photo == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            PhotoListDto dto = new PhotoListDto();
            dto.list = this.photoList;
            String json = GsonUtils.toJson(dto);
            int currentIndexs = this.photoList.indexOf(photo);
            Intent intent = new Intent(getActivity(), LookPhotoActivity.class);
            intent.putExtra("photoList", json);
            intent.putExtra("currentIndexs", currentIndexs);
            intent.putExtra("path", path);
            intent.putExtra("soureActivity", activity.getClass().getName());
            // Request code 65 is not checked in onActivityResult(). Any request other than 1300 is
            // handled as this viewer result.
            startActivityForResult(intent, 65);
            isCallForResult = true;
            isPhotoListFinnished = false;
        }
    }

    /**
     * Copies each gallery pick into the photo folder as a type-60 Photo without location, stopping
     * once photoList holds maxPhotoNum entries. It then rebuilds the whole strip from the list.
     */
    public void onImportImageResult(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (getActivity() == null) {
                return;
            }
            final List<BaseMedia> medias = Boxing.getResult(data);
            if (medias == null) {
                return;
            }
            for (BaseMedia media : medias) {
                if (photoList.size() >= maxPhotoNum) {
                    break;
                }
                String sourcePath = media.getPath();
                // The copy is named with the current milliseconds plus ".jpg" inside the folder
                // given by path.
                String fileName = String.valueOf(System.currentTimeMillis());
                String destinationPath = this.path + fileName + ".jpg";
                FilesUtils.fileChannelCopy(sourcePath, destinationPath);
                TakePhotoActivity activity = (TakePhotoActivity) getActivity();

                final int index = lay_views.getChildCount();
                final PhotoLayout lay = new PhotoLayout(activity);
                final ImageView imageView = lay.getImageView();
                LinearLayout lay_status = lay.getLay_status();
                if (lay_status != null && lay_status.getVisibility() == View.VISIBLE) {
                    lay_status.setVisibility(View.GONE);
                }
                imageView.setId(imagViewId);
                imageView.setOnClickListener(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Photo photo = new Photo();
                photo.UUID = java.util.UUID.randomUUID().toString();
                lay.setTag(photo.UUID);
                photo.path = "";
                photo.fileName = destinationPath;
                photo.photoType = 60;

                photo.angle =  (int)currentAngle;
                photo.orientation=(int)currentDirection;
                photo.time = System.currentTimeMillis();
                imageView.setTag(photo);
                photoList.add(photo);
                // Listener notifications happen per imported photo, and refreshAfterImportImages()
                // sends one more at the end.
                isPhotoListFinnished = true;
                if (loadedListenner != null) {
                    loadedListenner.loadedCallBack(photoType);
                }
                Glide.with(ConApplication.getContext()).load(destinationPath).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.leftMargin = space;
                lay.setLayoutParams(params);
                lay_views.addView(lay, index - 1);
                if (photoList.size() > 2 && maxPhotoNum > 3) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_view.scrollTo(2000, 0);
                        }
                    }, 2);
                }
                if (photoList.size() == maxPhotoNum) {
                    iv_take.setVisibility(View.GONE);
                }
            }
            // The button's gap is restored, then the rebuild below replaces the views added in the
            // loop with ones made by initPhotos().
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iv_take.getLayoutParams();
            params1.leftMargin = space;
            lay_views.updateViewLayout(iv_take, params1);
            refreshAfterImportImages();
        }
    }

    /**
     * 导入图片后刷新照片列表
     */
    private void refreshAfterImportImages() {
        // The list is copied before photoList.clear(), because the DTO would otherwise reference
        // the same list and the rebuild would find it empty.
        PhotoListDto dto = new PhotoListDto();
        dto.list = new ArrayList<>(this.photoList);
        lay_views.removeAllViews();
        lay_views.addView(iv_take);
        photoList.clear();
        List<Photo> list = dto.list;
        if (list != null && list.size() > 0) {
            this.photoList.addAll(list);
            initPhotos();
        }
        iv_take.setVisibility(isAllowEidt ? photoList.size() < maxPhotoNum ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);
        isPhotoListFinnished = true;
        if (loadedListenner != null) {
            loadedListenner.loadedCallBack(photoType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first because any returning result ends the wait for the viewer, even one
        // without data.
        isCallForResult = false;
        // 1300 is the request code used by handleAction() for the gallery picker.
        if (requestCode == 1300) {
            onImportImageResult(resultCode, data);
            return;
        }
        // Without data, the strip and the list are left as they were, or rebuilt from the saved
        // list when it was not restored.
        if (data == null) {
            if (savedDtoJson == null) {
                isPhotoListFinnished = true;
                return;
            }
            data = new Intent().putExtra("photoList", savedDtoJson);
        }
        savedDtoJson = null;
        // The viewer's list replaces the current one completely: views are cleared, the button is
        // re-added and initPhotos() redraws every entry.
        PhotoListDto dto = GsonUtils.fromJson(data.getStringExtra("photoList"), PhotoListDto.class);
        if (dto != null) {
            lay_views.removeAllViews();
            lay_views.addView(iv_take);
            photoList.clear();
            List<Photo> list = dto.list;
            if (list != null && list.size() > 0) {
                this.photoList.addAll(list);
                initPhotos();
            }
            iv_take.setVisibility(isAllowEidt ? photoList.size() < maxPhotoNum ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);
            isPhotoListFinnished = true;
            if (loadedListenner != null) {
                loadedListenner.loadedCallBack(photoType);
            }
            // The viewer may return the UUID and score of a retaken photo. A missing Score extra
            // defaults to 0 and is skipped.
            isNeedReTakePhoto(data.getStringExtra("UUID"), data.getIntExtra("Score", 0));
        }
    }

    private void isNeedReTakePhoto(String UUID, int score) {
        if (TextUtils.isEmpty(UUID) || score == 0) {
            return;
        }
        // Types 20, 11 and 30 never show the retake prompt after returning from the viewer.
        if (photoType == 20 || photoType == 11 || photoType == 30) {
            return;
        }
        LogUtil.i("Test", "当前照片得分:" + score);
        if (score<100){//拍照不清晰回弹对话框
            showRetakePhotoDialog(UUID);
        }else if (score < 100) {
            showRetakePhotoDialog(UUID);
        }
    }

    /**
     * Leaves only the take button, which lets later inserts at childCount - 1 land before it.
     * photoList itself is not changed.
     */
    public void clearPhotoViews() {
        lay_views.removeAllViews();
        lay_views.addView(iv_take);
    }

    // 处理横竖屏切换
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones read in onCreateView(). The list is stored as JSON under "Dto".
        super.onSaveInstanceState(outState);
        outState.putInt("photoType", this.photoType);
        outState.putInt("isNeedLocation", isNeedLocation);
        outState.putInt("maxPhotoNum", maxPhotoNum);
        outState.putBoolean("isCallForResult", isCallForResult);
        outState.putBoolean("isCallTakePhotoResult", isCallTakePhotoResult);
        outState.putBoolean("isPhotoListFinnished", isPhotoListFinnished);
        outState.putBoolean("isAllowEidt", isAllowEidt);
        outState.putString("path", path);
        PhotoListDto Dto = new PhotoListDto();
        Dto.list = this.photoList;
        outState.putString("Dto", GsonUtils.toJson(Dto));
    }

    public List<Photo> getPhotoList() {
        // Returns the live list, so changes by the caller affect this fragment's state directly.
        return photoList;
    }

    public boolean isAllowEidt() {
        return isAllowEidt;
    }

    public void setAllowEidt(boolean isAllowEidt) {
        this.isAllowEidt = isAllowEidt;
        // Only the enabled state changes here; visibility stays as it was last set.
        if (isAllowEidt && photoList.size() < maxPhotoNum) {
            iv_take.setEnabled(true);
        } else {
            iv_take.setEnabled(false);
        }
    }

    /**
     * Turns off editing and hides the button while keeping its space.
     */
    public void setTakeInVisible() {
        isAllowEidt = false;
        iv_take.setEnabled(false);
        iv_take.setVisibility(View.INVISIBLE);
    }

    public void setPhotoList(List<Photo> photoList) {
        // Only the reference is swapped; the thumbnails are not redrawn until initPhotos() or a
        // rebuild runs.
        this.photoList = photoList;
    }

    // 设置拍照路径
    public void setFilePath(String path) {
        // The watcher is created only on the first call, so it keeps watching the folder passed
        // that first time.
        if (observer == null) {
            observer = new FileObserver(path) {
                @Override
                public void onEvent(int event, String path) {
                    // 判断是否获取到图片保存事件
                    if (FileObserver.MODIFY == event) {
                        // A MODIFY event in the watched folder latches a real-time location and
                        // the current sensor values for the photo being saved. Repeated events
                        // close together are dropped by the fast-click check.
                        if (PublicUtil.isFastDoubleClick()) {
                            return;
                        }
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // This runs on the FileObserver thread and writes the fields read later by
                        // onTakePhotoResult().
                        location = MLocationManager.getInstance(activity.getApplicationContext()).getRealTimeLocation(true);
                        currentAngle=angle;
                        currentDirection=direction;
                    }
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

    public void setphotoWithoutEditEvent(PhotoWithoutEditEvent event) {
        this.photoWithoutEditEvent = event;
    }

    /**
     * Called when a capture is abandoned. It releases the click lock, and the listener is skipped
     * once right after recreation.
     */
    public void onCannelTakePhoto() {
        isPhotoListFinnished = true;
        if (!isOnDestory) {
            if (loadedListenner != null) {
                loadedListenner.loadedCallBack(photoType);
            }
        }
        isOnDestory = false;

    }

    // 传感器回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        // With the orientation sensor, values[0] is azimuth, values[1] is pitch and values[2] is
        // roll, all in degrees. They are turned into a compass direction and a tilt angle for the
        // photo.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Example with roll z = 60 and azimuth x = 300: direction = 390, wrapped to 30. With
            // pitch y = -30 the angle is -(90 - 60) = -30.
            if (Math.abs(z) > 45) {// 横向倾斜超过45度时，方向按左右侧立修正
                if (z > 0) {// 屏幕悬空,z轴正方向朝上
                    direction = x + 90;
                    if (direction > 360) {
                        direction = direction - 360;
                    }
                    if (y < 0 && y > -90) {
                        // z值顺时针,y值越小角度就越大，-90表示屏幕垂直，角度从0开始到90
                        angle = -(90 - z);
                    } else if (y < -90 && y > -180) {
                        // z值逆时针，y值越大角度就越大,上攻角度从90到0
                        angle = 90 - z;
                    }

                } else {// 屏幕悬空,z轴负方向朝上
                    // Example with z = -60 and x = 30: direction = -60, wrapped to 300. With y =
                    // 30 the angle is -(-60 + 90) = -30.
                    direction = x - 90;
                    if (direction < 0) {
                        direction = direction + 360;
                    }
                    if (y > 0 && y < 90) {
                        // z值逆时针,y值越大角度就越大，-90表示屏幕垂直，角度从0开始到90
                        angle = -(z + 90);
                    } else if (y > 90 && y < 180) {
                        // z值逆时针，y值越大角度就越大，角度从-90到0
                        angle = 90 + z;// z这时是负值。
                    }
                }

            } else {
                // With roll within 45 degrees, azimuth is used as is. Example: y = -60 gives angle
                // = -90 + 60 = -30, and y = 60 gives -90 + 60 = -30.
                direction = x;
                // A pitch of exactly -90, 90 or 180 matches no branch, so angle keeps its previous
                // value.
                if (y > -90 && y < 90) {
                    if (y < 0) {
                        angle = -90 - y; // 顺时针，度数由-90 到0
                    } else {// 顺时针，度数由 0 到 -90
                        angle = -90 + y;
                    }
                } else if (y > -180 && y < -90) {// 逆时针，度数由 90 到 0
                    angle = -(90 + y);
                } else if (y > 90 && y < 180) {// 逆时针，度数由 0 到 90
                    angle = -(90 - y);
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Holds the last retake dialog so retakePhoto() can close it before starting a new capture.
     */
    Dialog reTakePhotoDialog = null;

    /**
     * Shows a non-cancelable-by-default prompt for the photo with the given UUID. Confirm starts a
     * retake of it, and cancel just closes the prompt. Nothing is shown while the activity is
     * finishing.
     */
    private void showRetakePhotoDialog(final String UUID) {
        if (getActivity() == null) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(getActivity(), "图片不清晰,请重新拍摄", new OnClickListener() {
            @Override
            public void onClick(View v) {
                retakePhoto(UUID);
            }
        }, "确认", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    reTakePhotoDialog.cancel();
                }
            }
        }, "取消", false, null);
        if (!getActivity().isFinishing()) {
            reTakePhotoDialog.show();
        }

    }

    /**
     * Passing the existing UUID makes the coming result match isReTakeCallBack(), so the file of
     * the existing photo is replaced instead of a new one being added.
     */
    private void retakePhoto(String UUID) {
        if (!getActivity().isFinishing()) {
            if (reTakePhotoDialog.isShowing()) {
                reTakePhotoDialog.cancel();
            }
        }
        takePhoto(UUID);
    }

    /**
     * ACTION_CAMERA starts a new capture. Any other value opens the multi-image picker with
     * request code 1300, whose result goes to onImportImageResult().
     */
    public void handleAction(int action) {
        if (action == ACTION_CAMERA) {
            takePhoto("-1");
        } else {
            BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG);
            Boxing.of(config).withIntent(getContext(), BoxingActivity.class)
                    .start(TakePhotoFragment.this, 1300);
        }
    }

    /**
     * Implemented by hosts that handle the take-button tap themselves.
     */
    public interface  OnClickCameraCallBack{
        public void onClickNotify();
    }

    public void setOnClickCameraCallBack(OnClickCameraCallBack callBack) {
        this.onClickCameraCallBack = callBack;
    }
}
