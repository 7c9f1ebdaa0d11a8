/*
 * Shows the photos taken for one item as 80dp cells, optionally led by an example cell and
 * followed by a camera cell while fewer than MAX_COUNT photos exist. getItemCount, getItemViewType
 * and onBindViewHolder share one position layout: example at 0 when showExample is set, then one
 * cell per photo, then the camera cell. Clicks on photo and camera cells reach
 * OnItemPhotoClickListener with parent_position and the raw adapter position. That position
 * includes the example offset, so the receiver must subtract one from it to get a list index when
 * the example is shown.
 */
package com.sh.collectiondata.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.ui.widget.ExampleView;
import com.sh.collectiondata.utils.AqueryUtil;
import com.sh.paipai.R;

import java.io.File;
import java.util.List;

public class ItemPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StationPhoto> list;
    private AQuery query;
    private boolean needLocation;
    private OnItemPhotoClickListener itemPhotoClickListener;
    private int parent_position;
    private boolean showExample;
    private String exampleTag;
    /**
     * Caps the number of photo cells; once the list reaches it, the camera cell disappears, and
     * photos beyond it are not shown.
     */
    private int MAX_COUNT = 0;

    public ItemPhotoAdapter(List<StationPhoto> list, int max, boolean needLocation) {
        this.list = list;
        this.MAX_COUNT = max;
        this.needLocation = needLocation;
        this.query = AqueryUtil.getInstance(ConApplication.context);
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public void setExampleTag(String exampleTag) {
        this.exampleTag = exampleTag;
    }

    public void setMAX_COUNT(int max) {
        this.MAX_COUNT = max;
    }

    public void setParent_position(int parent_position) {
        this.parent_position = parent_position;
    }

    public void setItemPhotoClickListener(OnItemPhotoClickListener itemPhotoClickListener) {
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: MAX_COUNT 3, two photos, example shown gives 2 + 1 + 1 = 4 cells; with three
        // photos it gives 3 + 1 = 4 and no camera cell.
        return list.size() < MAX_COUNT ? list.size() + 1 + (showExample ? 1 : 0) : MAX_COUNT + (showExample ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds a photo cell, 2 the camera cell, and any other value (0, from
        // getItemViewType) the example cell.
        RecyclerView.ViewHolder holderSad = null;
        if (viewType == 1) {
            View view = View.inflate(ConApplication.getContext(), R.layout.item_photo, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            params.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            view.setLayoutParams(params);
            holderSad = new PhotoHolder(view);
        } else if (viewType == 2) {
            View view = View.inflate(ConApplication.getContext(), R.layout.item_photo, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            params.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            view.setLayoutParams(params);
            holderSad = new TakePhotoHolder(view);
        } else {
            // The example cell is an ExampleView built in code rather than inflated, and the
            // holder casts itemView back to it.
            ExampleView exampleView = new ExampleView(ConApplication.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            params.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            exampleView.setLayoutParams(params);
            holderSad = new ExampleHolder(exampleView);
        }


        return holderSad;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The example cell gets no click listener, so taps on it are never reported.
        if (showExample && position == 0) {
            ((ExampleHolder)holder).setData(exampleTag);
        }else {
            // Shifting by one when the example leads maps the position to a list index; an index
            // past the list is the camera cell, which needs no data.
            if (position + (showExample ? -1 : 0) < list.size()) {
                StationPhoto photo = list.get(position + (showExample ? -1 : 0));
                ((PhotoHolder) holder).setData(photo);
            }
            // The position captured here is the adapter position, not the list index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemPhotoClickListener != null) {
                        itemPhotoClickListener.OnItemPhotoClick(parent_position, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showExample && position == 0){
            return 0;
        }
        // Example: example shown, two photos, position 3 gives index 2, which is not below 2, so
        // type 2 (camera).
        return position + (showExample ? -1 : 0) < list.size() ? 1 : 2;
    }


    /**
     * Holds a cell that shows one photo file and a status layout; reused holders remember the
     * shown file through the ImageView tag.
     */
    private class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView iv_photo;
        private LinearLayout lay_status;

        public PhotoHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            lay_status = (LinearLayout) itemView.findViewById(R.id.lay_status);
        }

        /**
         * The tag records which file the ImageView shows, so a rebind with the same file skips
         * reloading and a different file starts a new load.
         */
        public void setData(final StationPhoto photo) {
            ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
            params.width = PublicUtil.dip2px(ConApplication.getContext(), 80);
            params.height = PublicUtil.dip2px(ConApplication.getContext(), 80);
            iv_photo.setLayoutParams(params);
            if (iv_photo.getTag() == null) {
                iv_photo.setTag(photo.fileName);
                query.id(iv_photo).image(new File(photo.fileName), false, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                        // The bitmap is applied only if the view's tag still equals the callback
                        // url, so a late result for a file the recycled view no longer shows is
                        // dropped.
                        if (url.equals(iv.getTag())) {
                            query.id(iv).image(bm);
                        }
                    }
                }, FilesUtils.getByteCount(photo.fileName));
            } else if (!iv_photo.getTag().toString().equals(photo.fileName)) {
                iv_photo.setTag(photo.fileName);
                query.id(iv_photo).image(new File(photo.fileName), false, PublicUtil.dip2px(ConApplication.getContext(), 80), new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                        if (url.equals(iv.getTag())) {
                            query.id(iv).image(bm);
                        }
                    }
                }, FilesUtils.getByteCount(photo.fileName));
            }

            // The status layout shows only when location is required and either coordinate is
            // below 15; for example x 10, y 30 shows it.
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
     * Wraps the example cell; binding only stores exampleTag as the ExampleView's tag.
     */
    private class ExampleHolder extends RecyclerView.ViewHolder{
        private ExampleView exampleView;
        public ExampleHolder(View itemView) {
            super(itemView);
            exampleView = (ExampleView)itemView;
        }

        public void setData(String exampleTag){
            exampleView.setTag(exampleTag);
        }
    }

    /**
     * The camera cell is fully set up here (camera icon, wrap-content size, status hidden) because
     * onBindViewHolder never binds it.
     */
    private class TakePhotoHolder extends RecyclerView.ViewHolder {
        private ImageView iv_photo;
        private LinearLayout lay_status;

        public TakePhotoHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            lay_status = (LinearLayout) itemView.findViewById(R.id.lay_status);
            iv_photo.setTag(null);
            ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            iv_photo.setLayoutParams(params);
            iv_photo.setImageResource(R.drawable.v310_camera);
            iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
            lay_status.setVisibility(View.GONE);
        }


    }

    /**
     * Receives the outer item's position and the cell's adapter position.
     */
    public interface OnItemPhotoClickListener {
        void OnItemPhotoClick(int parent_position, int item_position);
    }

}
