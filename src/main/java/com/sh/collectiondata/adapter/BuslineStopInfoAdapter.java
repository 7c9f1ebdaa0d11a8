/*
 * Lists one bus stop's editable details as rows built from the maps in list: a stop-name row, a
 * remark row and any number of photo-group rows, each chosen by the map's "key" entry.
 * getItemViewType and onBindViewHolder test the same key, so the view type and the holder cast
 * agree. The two text rows push every edit into the stopName and remark fields, which getStopName
 * and getRemark hand back to the caller. Each photo-group row hosts a nested
 * BuslineItemPhotoAdapter grid, and its taps reach the listener given to
 * setItemPhotoClickListener.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BuslineStopInfoAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Each map needs a "key". stop_name rows also need "stop_name" and an Integer "stop_type",
     * remark rows need "remark", and other rows need "name" and an ArrayList of Photo under
     * "photos".
     */
    private ArrayList<HashMap<String, Object>> list; //数据源
    private LayoutInflater inflater;

    /**
     * Read only when a photo holder is created, so it has to be set before the rows are first laid
     * out. Grids built earlier keep the value they were given.
     */
    private BuslineItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener;

    /**
     * Filled by the text watchers on every change, including the setText done while binding, so
     * these hold the latest text shown in the rows.
     */
    private String stopName;
    private String remark;

    public BuslineStopInfoAdapter(ArrayList<HashMap<String, Object>> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    public void setItemPhotoClickListener(BuslineItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener) {
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    public String getRemark() {
        return remark;
    }

    public String getStopName() {
        return stopName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) { // 站点名称
            View view = inflater.inflate(R.layout.item_busline_stop_info_name, parent, false);
            holder = new StopNameHolder(view);
        } else if (viewType == 1) { // 备注
            View view = inflater.inflate(R.layout.item_busline_stop_info_remark, parent, false);
            holder = new RemarkHolder(view);
        } else { // 照片
            View view = inflater.inflate(R.layout.item_busline_stop_info_photo, parent, false);
            holder = new PhotoHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, Object> map = list.get(position);
        String key = map.get("key").toString();
        // Any key other than stop_name or remark is treated as a photo group, matching
        // getItemViewType.
        if (key.equals("stop_name")) {
            ((StopNameHolder) holder).setData(map.get("stop_name").toString(), (Integer) map.get("stop_type"));
        } else if (key.equals("remark")) {
            ((RemarkHolder) holder).setData(map.get("remark").toString());
        } else {
            ((PhotoHolder) holder).setData(map, position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> map = list.get(position);
        String key = map.get("key").toString();
        if (key.equals("stop_name")) { // 站点名称
            return 0;
        } else if (key.equals("remark")) { // 备注
            return 1;
        } else { // 照片
            return 2;
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private RecyclerView rv_photos;
        private BuslineItemPhotoAdapter adapter;
        private ArrayList<Photo> photos;

        public PhotoHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rv_photos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            // Four-column grid with 7dp white dividers. The nested adapter starts with a max of 5,
            // which setData replaces.
            rv_photos.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"), activity, PublicUtil.dip2px(activity, 7)));

            // The nested adapter keeps this same list object, so setData refills it in place
            // instead of building a new adapter on each bind.
            photos = new ArrayList<>();
            adapter = new BuslineItemPhotoAdapter(photos, 5, activity, true);
            rv_photos.setAdapter(adapter);
            adapter.setItemPhotoClickListener(itemPhotoClickListener);
        }

        @SuppressWarnings("unchecked")
        public void setData(HashMap<String, Object> map, final int parent_position) {
            String name = map.get("name").toString();
            tv_name.setText(name);

            ArrayList<Photo> list = (ArrayList<Photo>) map.get("photos");
            photos.clear();
            photos.addAll(list);
            // Lets clicks in this grid report which row of this adapter they came from.
            adapter.setParent_position(parent_position);
            // Setting the max to the photo count means the list is never below it, so no camera
            // tile is shown. For example, 3 photos give exactly 3 tiles.
            adapter.setMAX_COUNT(list.size());
            adapter.notifyDataSetChanged();
        }
    }

    private class RemarkHolder extends RecyclerView.ViewHolder {

        private EditText et_remark;

        public RemarkHolder(View itemView) {
            super(itemView);
            et_remark = (EditText) itemView.findViewById(R.id.et_remark);
            et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change is stored, so getRemark returns the text as last typed.
                    remark = s.toString();
                }
            });
        }

        public void setData(String remark) {
            // An empty or null remark leaves both the field and the stored remark as they were.
            if (TextUtils.isEmpty(remark))
                return;
            et_remark.setText(remark);
        }
    }

    private class StopNameHolder extends RecyclerView.ViewHolder {

        private ImageView iv_type;
        private EmojiEditText et_name;

        public StopNameHolder(View itemView) {
            super(itemView);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_stop_type);
            et_name = (EmojiEditText) itemView.findViewById(R.id.et_stop_name);
            et_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    stopName = s.toString();
                }
            });
        }

        public void setData(String stop_name, int stop_type) {
            // setText fires the watcher above, so stopName already holds the bound name before any
            // edit.
            et_name.setText(stop_name);
            // The type is offset by 1000: 1000 gives the green icon, 1001 blue, and any other
            // value red.
            switch (stop_type - 1000) {
                case 0:
                    iv_type.setImageResource(R.drawable.stop_type_green);
                    break;
                case 1:
                    iv_type.setImageResource(R.drawable.stop_type_blue);
                    break;
                default:
                    iv_type.setImageResource(R.drawable.stop_type_red);
                    break;
            }
        }
    }

}
