/*
 * Grid adapter for one group's photos. It shows an optional example tile first, then one tile per
 * Photo, then a camera tile while the list is below the maximum. Item type 0 is the example tile
 * and type 1 covers both photos and the camera tile, so onBindViewHolder tells them apart by
 * position alone. Photo entries that carry holderText are drawn as a camera tile with a caption
 * instead of an image. Taps on non-example tiles are reported together with the parent row
 * position set by the owning adapter, so one listener can serve several nested grids.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.ui.widget.ExampleView;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表适配器，可选在首位显示例图，未满时末尾显示拍照入口
 */
public class BuslineItemPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AQuery query;
    /**
     * Upper bound on photo tiles. Once the list reaches it, the trailing camera tile is dropped.
     */
    private int MAX_COUNT = 0;
    private Activity activity;
    private List<String> holderTextList = new ArrayList<>();
    /**
     * onBindViewHolder indexes this list directly, with positions shifted by one when the example
     * tile is shown.
     */
    public List<Photo> list;
    /**
     * When true, photos whose x or y is below 15 show the lay_status overlay.
     */
    private boolean needLocation;

    private boolean showExample; // 是否显示例图
    private String exampleTag; // 例图的Tag

    private int parent_position; //父布局 数据位置 item position

    private OnItemPhotoClickListener itemPhotoClickListener;

    public BuslineItemPhotoAdapter(List<Photo> list, int maxCount, Activity activity, boolean needLocation) {
        this.list = list;
        this.MAX_COUNT = maxCount;
        this.activity = activity;
        this.needLocation = needLocation;
        query = new AQuery(activity);
    }

    /**
     * Appends one placeholder Photo per text to the current list, so calling it twice adds the
     * placeholders twice. It does not notify the adapter.
     */
    public void setHolderTextList(List<String> holderTextList) {
        this.holderTextList = holderTextList;
        for (String holderText: holderTextList){
            list.add(new Photo(holderText));
        }
    }

    /**
     * Replaces the list and redraws straight away.
     */
    public void setList(List<Photo> list2){
        this.list = list2;
        notifyDataSetChanged();
    }

    public List<String> getHolderTextList() {
        return holderTextList;
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public void setExampleTag(String exampleTag) {
        this.exampleTag = exampleTag;
    }

    public void setParent_position(int parent_position) {
        this.parent_position = parent_position;
    }

    public void setItemPhotoClickListener(OnItemPhotoClickListener itemPhotoClickListener) {
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    public void setMAX_COUNT(int MAX_COUNT){
        this.MAX_COUNT = MAX_COUNT;
    }

    /**
     * Worked example: 3 photos with a max of 5 and the example shown give 3 + 1 camera + 1 example
     * = 5 items. With 5 photos the count is 5 + 1 = 6 and there is no camera tile. A list longer
     * than the max is cut to the max.
     */
    @Override
    public int getItemCount() {
        return list.size() < MAX_COUNT
                ? list.size() + 1 + (showExample ? 1 : 0)
                : MAX_COUNT + (showExample ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = View.inflate(activity, R.layout.item_photo, null);
            // Photo and camera tiles are a fixed 80dp with a 10dp bottom gap. The example tile
            // below gets the same size without the margin.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = PublicUtil.dip2px(activity, 80);
            lp.height = PublicUtil.dip2px(activity, 80);
            lp.bottomMargin = PublicUtil.dip2px(activity, 10);
            view.setLayoutParams(lp);
            holder = new PhotoHolder(view);
        } else {
            View view = new ExampleView(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = PublicUtil.dip2px(activity, 80);
            lp.height = PublicUtil.dip2px(activity, 80);
            view.setLayoutParams(lp);
            holder = new ExampleHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The example tile gets no click listener, so tapping it reports nothing.
        if (showExample && position == 0) {
            ((ExampleHolder) holder).setData(exampleTag);
        } else {
            // Positions below the list size plus the example offset map to list entries, shifted
            // back one when the example holds slot 0. For example, with the example on, position 1
            // shows list.get(0) and position size + 1 is the camera tile.
            if (position < list.size() + (showExample ? 1 : 0)) {
                Photo photo = list.get(position + (showExample ? -1 : 0));
                ((PhotoHolder) holder).setData(photo);
            } else {
                ((PhotoHolder) holder).setTakeIcon();
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPhotoClickListener != null)
                        itemPhotoClickListener.OnItemPhotoClick(parent_position, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showExample && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 照片类型
     */
    private class PhotoHolder extends RecyclerView.ViewHolder {

        private ImageView iv_photo;

        private LinearLayout lay_status;
        private TextView tv_mess;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            lay_status = (LinearLayout) itemView.findViewById(R.id.lay_status);
            tv_mess = (TextView) itemView.findViewById(R.id.tv_mess);
        }

        /**
         * The tile is reset to 80dp first, because setTakeIcon shrinks it to wrap content and this
         * holder may be recycled from a camera tile.
         */
        public void setData(Photo photo) {
            ViewGroup.LayoutParams lp = iv_photo.getLayoutParams();
            lp.width = PublicUtil.dip2px(activity, 80);
            lp.height = PublicUtil.dip2px(activity, 80);
            iv_photo.setLayoutParams(lp);

            if (photo.holderText != null) {
                setTakeIcon();
                tv_mess.setVisibility(View.VISIBLE);
                tv_mess.setText(photo.holderText);
            } else {
                tv_mess.setVisibility(View.GONE);

                // Loads the file downsampled to the 80dp target width. The callback puts the
                // bitmap on the ImageView the request was bound to.
                query.id(iv_photo).image(new File(photo.fileName), false, PublicUtil.dip2px(activity, 80), new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                query.id(iv).image(bm);
                            }
                        }
                        , FilesUtils.getByteCount(photo.fileName));

                if (needLocation) {
                    if (photo.x < 15 || photo.y < 15) {
                        lay_status.setVisibility(View.VISIBLE);
                    } else {
                        lay_status.setVisibility(View.GONE);
                    }
                } else {
                    lay_status.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the camera icon at its natural size and hides the location overlay. It is used for
         * the trailing slot and for placeholder photos.
         */
        public void setTakeIcon() {
            ViewGroup.LayoutParams lp = iv_photo.getLayoutParams();
            lp.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            iv_photo.setLayoutParams(lp);
            iv_photo.setImageResource(R.drawable.v310_camera);
            lay_status.setVisibility(View.GONE);
        }

    }

    /**
     * 例图类型
     */
    private class ExampleHolder extends RecyclerView.ViewHolder {

        private ExampleView exampleView;

        public ExampleHolder(View itemView) {
            super(itemView);
            exampleView = (ExampleView) itemView;
        }

        public void setData(String exampleTag){
            exampleView.setTag(exampleTag);
        }
    }

    /**
     * Receives the parent row position given to setParent_position and the tapped tile's adapter
     * position.
     */
    public interface OnItemPhotoClickListener {
        void OnItemPhotoClick(int parent, int position);
    }

}
