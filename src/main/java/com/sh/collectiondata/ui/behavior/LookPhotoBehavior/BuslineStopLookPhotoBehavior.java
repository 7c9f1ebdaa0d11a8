/*
 * Supplies button behavior for photo pages of a bus stop on a busline, where both buttons report
 * hidden. Its delete listener removes the photo's database row and its list entry at once, with no
 * confirmation, and then notifies the callback. The retake listener launches the camera into a
 * folder derived from the busline and the current user and records the page index.
 */
package com.sh.collectiondata.ui.behavior.LookPhotoBehavior;

import android.view.View;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.ui.activity.common.NewLookPhotoActivity;
import com.sh.collectiondata.utils.BuslinePublicUtil;

import java.util.List;

/**
 * 公交线路的pager_item的行为实现类
 */
public class BuslineStopLookPhotoBehavior implements LookPhotoBehavior {
    // 重新拍摄的索引
    private int reTakePosition = -1;

    /**
     * Shared with the caller, so a removal here shortens the caller's list.
     */
    private List<Photo> photos;

    private NewLookPhotoActivity activity;

    private Busline busline;

    private WaterParams wm;

    // 接口
    private LookPhotoOpreateInterface lookPhotoOpreateInterface;

    public BuslineStopLookPhotoBehavior(List<Photo> photos, NewLookPhotoActivity activity, LookPhotoOpreateInterface lookPhotoOpreateInterface, Busline busline) {
        this.photos = photos;
        this.busline = busline;
        this.wm = new WaterParams();
        this.activity = activity;
        this.lookPhotoOpreateInterface = lookPhotoOpreateInterface;
    }

    /**
     * 设置左侧的显示
     */
    @Override
    public boolean showLeft(int position) {
        return false;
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

                // 先删除记录
                Photo photo = photos.get(position);
                DBManager mDBManager = DBManager.getInstance(activity);
                mDBManager.deletePhotoByPhotoId(photo.id);
                // The database row goes first, then the list entry, then the callback, so the page
                // refresh sees both stores already updated.
                photos.remove(position);

                // 删除页面
                lookPhotoOpreateInterface.afterOpreateLeft(position);
            }
        };
    }

    /**
     * 设置右侧的显示
     */
    @Override
    public boolean showRight(int position) {
        return false;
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
                photoParams.fileName = System.currentTimeMillis() + ".jpg";
                // Unlike the busline line behavior, the target folder is computed from the busline
                // and the logged-in user rather than taken from an existing photo path.
                photoParams.path = BuslinePublicUtil.getImagePath(busline, ConApplication.getUserInfo());
                photoParams.photoSize = PhotoSize.M;

                activity.startTakePhoto(photoParams);

                // Set only after the camera has been launched for this page.
                reTakePosition = position;
            }
        };
    }
}
