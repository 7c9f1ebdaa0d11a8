/*
 * Drives the delete and retake buttons of each page in a photo viewer for busline photos, working
 * directly on the list the caller passes in. Delete shows a confirm dialog, removes the entry from
 * the in-memory list only, and reports the index through the callback. Retake launches the camera
 * through the activity and remembers the page index. When the camera result arrives, the caller
 * passes it to dealPhotoResult, which puts the new file and the current location into the
 * remembered photo and returns it for the caller to store.
 */
package com.sh.collectiondata.ui.behavior.LookPhotoBehavior;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;

import java.io.File;
import java.util.List;

/**
 * 公交线路的pager_item的行为实现类
 */
public class BuslineDoLookPhotoBehavior implements LookPhotoBehavior {
    // 路径
    private String path;

    // 重新拍摄的索引
    private int reTakePosition = -1;

    // 左侧点击时保存的当前位置
    private int currentPosition;

    /**
     * Shared with the caller, so removals here also change the caller's list.
     */
    private List<Photo> photos;

    private NewLookPhotoActivity activity;

    private WaterParams wm;

    // 接口
    private LookPhotoOpreateInterface lookPhotoOpreateInterface;

    // 弹出框
    private Dialog mDialog;

    /**
     * The photos list must hold at least one entry, because the first photo's path becomes the
     * folder for every retake.
     */
    public BuslineDoLookPhotoBehavior(List<Photo> photos, NewLookPhotoActivity activity, LookPhotoOpreateInterface lookPhotoOpreateInterface) {
        this.photos = photos;
        this.activity = activity;
        this.wm = new WaterParams();
        this.lookPhotoOpreateInterface = lookPhotoOpreateInterface;
        this.path = photos.get(0).path;

        // The dialog is built once here and reused for every delete; it reads currentPosition when
        // its button is clicked, not when it is built.
        creatDialog();
    }

    /**
     * 创建弹出删除框
     */
    private void creatDialog() {
        mDialog = CustomDialog.createCustomDialog(activity, "照片删除后不可恢复，是否删除？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();

                // The entry is removed before the callback so afterOpreateLeft sees the shortened
                // list; no database record is touched here.
                photos.remove(currentPosition);

                lookPhotoOpreateInterface.afterOpreateLeft(currentPosition);

            }
        }, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        }, "取消", false, null);
    }

    /**
     * 设置左侧的显示
     */
    @Override
    public boolean showLeft(int position) {
        return true;
    }

    /**
     * 设置左侧的内容
     */
    @Override
    public String getLeftText(int position) {
        return "删除";
    }

    /**
     * 设置左侧的点击事件
     */
    @Override
    public View.OnClickListener getLeftClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in a field because the single shared dialog cannot carry the page index
                // itself.
                currentPosition = position;
                mDialog.show();

            }
        };
    }

    /**
     * 处理重拍后数据
     */
    public Photo dealPhotoResult(PhotoResult mPhotoResult, Point point) {
        // -1 means no retake was started, so a result that arrives without one yields null.
        if (reTakePosition == -1) {
            return null;
        }

        // The location comes from the location manager's real-time fix, not from the point
        // argument.
        Point realTimeLocation = MLocationManager.getInstance(activity.getApplicationContext()).getRealTimeLocation(true);

        Photo photo = photos.get(reTakePosition);
        if (photo != null && !TextUtils.isEmpty(photo.fileName)) {
            File file = new File(photo.fileName);
            if (file.exists()) {
                // The old image file is removed from disk before its name is replaced.
                file.delete();
            }
        }

        // 设置对象
        photo.fileName = mPhotoResult.getSourceFileName();
        // Location fields are overwritten only when a fix exists with latitude above 15; with
        // latitude 0 the photo keeps its previous coordinates, accuracy and time, but the file
        // name still changes.
        if (realTimeLocation != null && realTimeLocation.getLatitude() > 15) {
            photo.accuracy = (int) realTimeLocation.getAccuary();
            photo.x = realTimeLocation.getLongitude();
            photo.y = realTimeLocation.getLatitude();
            photo.time = realTimeLocation.getTime();
        }

        return photo;
    }

    /**
     * 设置右侧的显示
     */
    @Override
    public boolean showRight(int position) {
        return true;
    }

    /**
     * 设置右侧的内容
     */
    @Override
    public String getRightText(int position) {
        return "重拍";
    }

    /**
     * 设置右侧的点击事件
     */
    @Override
    public View.OnClickListener getRightClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 调用sdk
                PhotoParams photoParams = new PhotoParams();
                photoParams.isOnlyPhoto = 1;
                // The file is named by the current millisecond count, such as 1234567890123.jpg,
                // so each retake gets a new name.
                photoParams.fileName = System.currentTimeMillis() + ".jpg";
                photoParams.path = path;
                photoParams.photoSize = PhotoSize.M;

                activity.startTakePhoto(photoParams);

                // Set after the camera is launched. dealPhotoResult does not clear it, so callers
                // reset it through setReTakePosition.
                reTakePosition = position;
            }
        };
    }

    public int getReTakePosition() {
        return reTakePosition;
    }

    public void setReTakePosition(int reTakePosition) {
        this.reTakePosition = reTakePosition;
    }
}
