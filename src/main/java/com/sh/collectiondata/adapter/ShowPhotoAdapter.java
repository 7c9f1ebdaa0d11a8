/*
 * Drives a RecyclerView of photo thumbnails, capped at MAX_COUNT. A camera cell for adding a photo
 * follows the photos while there is room, and an optional example cell comes first. getItemCount
 * and getItemViewType share one position scheme: position 0 is the example when showExample is
 * set, photos follow in list order, and any later position is the camera cell. Taps on photo and
 * camera cells go to itemPhotoClickAdapterListener with the raw adapter position. A photo's remove
 * button deletes it from the list, hands it to LogicRouter's "点采任务.删除图片" action and redraws.
 * mPhotoPositionListenner hears about each photo bind and about the list becoming empty.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.utils.FilesUtils;
import com.prinefen.router.logic.LogicRouter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.ui.widget.ExampleView;
import com.sh.collectiondata.ui.widget.RoundImageView;
import com.sh.collectiondata.utils.AqueryUtil;
import com.sh.paipai.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 展示照片结果的适配器
 */
public class ShowPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caps the number of photo cells. At 0 only the example cell, if enabled, is shown.
     */
    private int MAX_COUNT = 0;//最大显示数量
    private int photoType = -1; // 照片类型
    private List<StationPhoto> list;
    /**
     * When true, a photo whose x or y is below 15 shows the location status bar.
     */
    private boolean needLocation;
    private Object data;
    private AQuery query;
    private PhotoPositionListenner mPhotoPositionListenner;
    private OnItemPhotoClickAdapterListener itemPhotoClickAdapterListener;

    public List<StationPhoto> getList() {
        return list;
    }

    /**
     * Unlike refreshList, this does not notify; the caller must redraw.
     */
    public void setList(List<StationPhoto> list) {
        this.list = list;
    }

    public int getPhotoType() {
        return photoType;
    }

    public void setPhotoType(int photoType) {
        this.photoType = photoType;
    }

    private boolean showExample;//是否显示示例
    private String exampleTag;//示例的标签


    /**
     * Toggling this shifts every photo position by one, so a notifyDataSetChanged call has to
     * follow.
     */
    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public void setExampleTag(String exampleTag) {
        this.exampleTag = exampleTag;
    }

    public void setMAX_COUNT(int max_count) {
        this.MAX_COUNT = max_count;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public PhotoPositionListenner getmPhotoPositionListenner() {
        return mPhotoPositionListenner;
    }

    public void setmPhotoPositionListenner(PhotoPositionListenner mPhotoPositionListenner) {
        this.mPhotoPositionListenner = mPhotoPositionListenner;
    }

    public interface PhotoPositionListenner {
        void onChange();
    }

    public OnItemPhotoClickAdapterListener getItemPhotoClickAdapterListener() {
        return itemPhotoClickAdapterListener;
    }

    public void setItemPhotoClickAdapterListener(OnItemPhotoClickAdapterListener itemPhotoClickAdapterListener) {
        this.itemPhotoClickAdapterListener = itemPhotoClickAdapterListener;
    }

    public interface OnItemPhotoClickListener { //底部照片容器点击事件
        void OnItemPhotoClick(int groupPosition, int childPosition, int flag);
    }

    /**
     * This adapter itself calls only the overload that takes the adapter and a position.
     */
    public interface OnItemPhotoClickAdapterListener {//Adapter item点击事件
        void OnItemPhotoClick(Object object, int position);

        void OnItemPhotoClick(RecyclerView.Adapter adapter, int position);
    }

    public ShowPhotoAdapter(List<StationPhoto> list, int max, boolean needLocation) {
        this.list = list;
        this.MAX_COUNT = max;
        this.needLocation = needLocation;
        // AQuery instance from AqueryUtil, built on the application context and used by every
        // PhotoHolder to load thumbnails.
        this.query = AqueryUtil.getInstance(ConApplication.context);
    }

    @Override
    public int getItemCount() {
        // With MAX_COUNT 3 and showExample set: 2 photos give 2 + 1 + 1 = 4 cells (example, two
        // photos, camera). 3 or more photos give 3 + 1 = 4 cells with no camera cell.
        if (list.size() < MAX_COUNT) {
            return list.size() + 1 + (showExample ? 1 : 0);
        } else {
            return MAX_COUNT + (showExample ? 1 : 0);
        }
    }

    public void refreshList(List<StationPhoto> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends and redraws. Nothing stops the list from growing past MAX_COUNT, and in that case
     * only the first MAX_COUNT photos get cells.
     */
    public void addItem(StationPhoto stationPhoto) {
        list.add(stationPhoto);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // All three cell kinds are 80dp squares. Camera and photo cells inflate the same
        // item_photo2 layout and differ only in their holder.
        if (viewType == TAKE_PHOTO_TYPE) {
            View view = View.inflate(ConApplication.getContext(), R.layout.item_photo2, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            layoutParams.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            view.setLayoutParams(layoutParams);
            holder = new TakePhotoHolder(view);
        } else if (viewType == PHOTO_TYPE) {
            View view = View.inflate(ConApplication.getContext(), R.layout.item_photo2, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            layoutParams.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            view.setLayoutParams(layoutParams);
            holder = new PhotoHolder(view);
        } else {
            ExampleView view = new ExampleView(ConApplication.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            layoutParams.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            view.setLayoutParams(layoutParams);
            holder = new ExampleHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (showExample && position == 0) {
            ExampleHolder exampleHolder = (ExampleHolder) holder;
            exampleHolder.setData(exampleTag);
        } else {
            // Subtracting one for the example cell turns the position into a list index. Only
            // indexes inside the list are photo cells.
            if ((showExample ? position - 1 : position) < list.size()) {
                final StationPhoto stationPhoto = list.get((showExample ? position - 1 : position));
                PhotoHolder photoHolder = (PhotoHolder) holder;
                photoHolder.setData(stationPhoto);
            }
            if (getItemViewType(position) == TAKE_PHOTO_TYPE) { // 拍照
                TakePhotoHolder viewHolder = (TakePhotoHolder) holder;
                // The camera cell sits at position 0 only when there are no photos and no example.
                // It then shows the v310_camera drawable; otherwise it shows ic_camera_add.
                if (position == 0) {
                    viewHolder.setDate(false);
                } else {
                    viewHolder.setDate(true);
                }
            }
            // The position is captured at bind time. Every change here calls notifyDataSetChanged,
            // which rebinds all cells and refreshes the captured positions. The example cell gets
            // no click listener in this method.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPhotoClickAdapterListener != null) {
                        itemPhotoClickAdapterListener.OnItemPhotoClick(ShowPhotoAdapter.this, position);
                    }
                }
            });
        }
    }

    private final static int PHOTO_TYPE = 1; // 显示照片
    private final static int EXAMPLE_TYPE = 0;// 展示示例
    private final static int TAKE_PHOTO_TYPE = 2; // 拍照

    @Override
    public int getItemViewType(int position) {
        // Must match getItemCount: example at 0 when shown, then one photo per list entry, then
        // the camera cell.
        if (showExample && position == 0) {
            return EXAMPLE_TYPE;
        } else if ((showExample ? position - 1 : position) < list.size()) {
            return PHOTO_TYPE;
        } else {
            return TAKE_PHOTO_TYPE;
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView iv_photo;//照片
        private LinearLayout lay_status;//状态（checkLocation）
        private ImageButton ib_remove;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            lay_status = (LinearLayout) itemView.findViewById(R.id.lay_status);
            ib_remove = (ImageButton) itemView.findViewById(R.id.ib_remove);
        }

        public void setData(final StationPhoto stationPhoto) {
            // The view is forced to 80dp before loading. AQuery decodes the photo file at an 80dp
            // target width, and the callback sets the bitmap on the same view.
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            layoutParams.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            iv_photo.setLayoutParams(layoutParams);
            query.id(iv_photo).image(new File(stationPhoto.fileName), false, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    query.id(iv).image(bm);
                }
            }, FilesUtils.getByteCount(stationPhoto.fileName));

            ib_remove.setVisibility(View.VISIBLE);
            // Fires on every photo bind, not only when the photo set changes.
            if (mPhotoPositionListenner != null) {
                mPhotoPositionListenner.onChange();
            }
            ib_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // list.remove(Object) drops the first entry equal to this photo. The listener
                    // fires only once the list becomes empty.
                    list.remove(stationPhoto);
                    if (mPhotoPositionListenner != null && list.size() == 0) {
                        mPhotoPositionListenner.onChange();
                    }
                    HashMap hashMap = new HashMap();
                    hashMap.put("stationPhoto", stationPhoto);
                    // Hands the removed photo to the router action under the key "stationPhoto"
                    // without waiting for it to finish.
                    LogicRouter.asynExecute("点采任务.删除图片", hashMap);
                    notifyDataSetChanged();
                }
            });

            if (needLocation) {
                // Only when needLocation is set: the status bar shows if either coordinate is
                // below 15.
                if (stationPhoto.x < 15 || stationPhoto.y < 15) {
                    lay_status.setVisibility(View.VISIBLE);
                } else {
                    lay_status.setVisibility(View.GONE);
                }
            } else {
                lay_status.setVisibility(View.GONE);
            }
        }

    }

    private class TakePhotoHolder extends RecyclerView.ViewHolder {
        private RoundImageView iv_photo;//照片
        private LinearLayout lay_status;//状态（checkLocation）
        private ImageButton ib_remove;

        public TakePhotoHolder(View itemView) {
            super(itemView);
            iv_photo = (RoundImageView) itemView.findViewById(R.id.iv_photo);
            lay_status = (LinearLayout) itemView.findViewById(R.id.lay_status);
            ib_remove = (ImageButton) itemView.findViewById(R.id.ib_remove);
            // Camera cells never show the status bar or the remove button, and start with the
            // rounded v310_camera image.
            iv_photo.setTag(null);
            iv_photo.setRadius(true);
            iv_photo.setImageResource(R.drawable.v310_camera);
            lay_status.setVisibility(View.GONE);
            ib_remove.setVisibility(View.GONE);
        }

        /**
         * True selects the ic_camera_add icon, used when the camera cell follows other cells;
         * false keeps the v310_camera drawable.
         */
        public void setDate(boolean fale) {
            if (fale) {
                iv_photo.setImageResource(R.mipmap.ic_camera_add);
            } else {
                iv_photo.setImageResource(R.drawable.v310_camera);
            }
        }
    }

    private class ExampleHolder extends RecyclerView.ViewHolder {
        private ExampleView exampleView;

        public ExampleHolder(View itemView) {
            super(itemView);
            exampleView = (ExampleView) itemView;
        }

        public void setData(String data) {
            // Passes exampleTag to the ExampleView as its view tag.
            exampleView.setTag(data);
        }
    }
}
