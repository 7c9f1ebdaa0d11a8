/*
 * Drives the delete and retake buttons for subway entrance photo pages, using the station photo
 * table. Delete confirms through a dialog, then removes the database row and the list entry and
 * notifies the callback. Retake reuses the old photo's folder and UUID, adds a watermark, and
 * records the page index. dealPhotoResult takes its location from the point the caller passes in,
 * where the station variant reads the real-time fix, and then saves the updated row.
 */
package com.sh.collectiondata.ui.behavior.LookPhotoBehavior;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.autonavi.collection.location.Point;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;

import java.io.File;
import java.util.List;

/**
 * @description: 地铁站出入口采集的pager_item的行为实现类
 */
public class SubwayBaseLookPhotoBehavior implements LookPhotoBehavior {

    // 重新拍摄的索引
    private int reTakePosition = -1;

    // 左侧点击时保存的当前位置
    private int currentPosition;

    private NewLookPhotoActivity activity;

    private WaterParams wm;

    // 接口
    private LookPhotoOpreateInterface lookPhotoOpreateInterface;

    // 弹出框
    private Dialog mDialog;

    /**
     * The caller's own list, so every removal here is visible to it.
     */
    private List<StationPhoto> photos;


    public SubwayBaseLookPhotoBehavior(List<StationPhoto> photos, LookPhotoOpreateInterface lookPhotoOpreateInterface, NewLookPhotoActivity activity) {
        this.photos = photos;
        this.lookPhotoOpreateInterface = lookPhotoOpreateInterface;
        this.activity = activity;
        this.wm = new WaterParams();

        // One dialog per instance, reused for every delete.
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

                // The id is read before removal so the deleted row matches the confirmed page.
                DBManager.deleteStopPhotoByPhotoId(photos.get(currentPosition).id);
                photos.remove(currentPosition);

                // Notified only after both the database and the list have changed, and given the
                // removed index.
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
                // Kept in a field because the shared dialog cannot receive the page index
                // directly.
                currentPosition = position;
                mDialog.show();
            }
        };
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

                // 根据点击条目找到对象, 拿到原有path路径
                StationPhoto photo = photos.get(position);

                // 调用sdk
                PhotoParams photoParams = new PhotoParams();
                photoParams.waterParams = wm;
                photoParams.fileName = System.currentTimeMillis() + ".jpg";
                photoParams.photoSize = PhotoSize.M;
                // Same directory as the existing file, so /a/b/old.jpg gives /a/b, with a new name
                // built from the millisecond count.
                photoParams.path = new File(photo.fileName).getParent();
                photoParams.UUID = photo.UUID;

                activity.startTakePhoto(photoParams);

                // Set after the camera is launched; dealPhotoResult reads it but does not clear
                // it.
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

    public StationPhoto dealPhotoResult(PhotoResult mPhotoResult, Point point) {
        // A result with no pending retake returns null and leaves the database untouched.
        if (reTakePosition == -1) {
            return null;
        }

        StationPhoto photo = photos.get(reTakePosition);
        if (photo != null && !TextUtils.isEmpty(photo.fileName)) {
            File file = new File(photo.fileName);
            if (file.exists()) {
                // The old image is removed from disk before the record takes the new file name.
                file.delete();
            }
        }

        // 设置对象
        photo.fileName = mPhotoResult.getSourceFileName();
        // Location fields change only when point is non-null with latitude above 15; a null point
        // still replaces the file name but keeps the old coordinates.
        if (point != null && point.getLatitude() > 15) {
            photo.accuracy = (int) point.getAccuary();
            photo.x = point.getLongitude();
            photo.y = point.getLatitude();
            photo.time = point.getTime();
        }

        // Writes the updated photo back to the database before returning it.
        DBManager.updateStopPhoto(photo);
        return photo;
    }

}
