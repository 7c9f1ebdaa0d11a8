/*
 * Feeds a RecyclerView from a list of maps, each holding a "name" and a "values" entry. The row
 * whose name equals the remark label becomes an editable remark field. Every other row becomes a
 * titled four-column grid of StationPhoto items backed by its own ItemPhotoAdapter. Text typed in
 * the remark is filtered and kept in the remark field, which callers read through getRemark. The
 * photo click listener is copied into each grid when its holder is created.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.ItemHorizontalRecycleView;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StationPlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Each map needs a non-null "name". The remark row carries text under "values"; the others
     * carry an ArrayList of StationPhoto.
     */
    private List<HashMap<String, Object>> list;
    private LayoutInflater inflater;
    private ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener;
    /**
     * Latest filtered remark text; stays null until the remark field's text first changes.
     */
    private String remark;

    public StationPlatformAdapter(Activity activity, LayoutInflater inflater, List<HashMap<String, Object>> list) {
        this.activity = activity;
        this.inflater = inflater;
        this.list = list;
    }


    //绑定监听器
    public void setItemPhotoClickListener(ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener) {
        // Must be called before rows are created, because ContentHolder copies the listener in its
        // constructor and existing holders keep the old value.
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    /**
     * Text restored through RemarkHolder.setData also passes through the watcher, so it updates
     * remark as well.
     */
    public String getRemark() {
        return remark;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so one of these branches always assigns holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_station_platform_content, parent, false);
            holder = new ContentHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_station_platform_remark, parent, false);
            holder = new RemarkHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, Object> stringObjectMap = list.get(position);
        // The cast matches the type chosen in getItemViewType, which applies the same name test.
        if (stringObjectMap.get("name").equals("备注")) {
            ((RemarkHolder) holder).setData(stringObjectMap.get("values").toString());
        } else {
            ((ContentHolder) holder).setData(stringObjectMap, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "name" entry throws NullPointerException here.
        if (list.get(position).get("name").equals("备注")) {
            return 1;
        } else {
            return 0;
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ItemHorizontalRecycleView rv_photos;
        private List<StationPhoto> photos;
        private ItemPhotoAdapter adapter;

        public ContentHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            rv_photos = itemView.findViewById(R.id.rv_photos);
            // Lays out four photos per row in a vertical grid, separated by white 7 dp gaps
            // converted to pixels.
            rv_photos.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"), activity,
                    PublicUtil.dip2px(activity, 7)));
            // The holder keeps one list and one ItemPhotoAdapter for its whole life; setData
            // refills this list in place.
            photos = new ArrayList<>();
            adapter = new ItemPhotoAdapter(photos, 10, true);
            rv_photos.setAdapter(adapter);
            adapter.setItemPhotoClickListener(itemPhotoClickListener);
        }

        public void setData(HashMap<String, Object> stringObjectMap, int position) {
            String name = stringObjectMap.get("name").toString();
            tv_name.setText(name);
            // Unchecked cast; a value that is not an ArrayList throws ClassCastException.
            ArrayList<StationPhoto> values = (ArrayList<StationPhoto>) stringObjectMap.get("values");
            photos.clear();
            photos.addAll(values);
            // Hands the row index to the inner adapter before it is refreshed.
            adapter.setParent_position(position);
            adapter.notifyDataSetChanged();
        }
    }


    public class RemarkHolder extends RecyclerView.ViewHolder {
        public EditText et_remark;

        public RemarkHolder(View itemView) {
            super(itemView);
            et_remark = itemView.findViewById(R.id.et_remark);
            et_remark.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String charSequence = s.toString();
                    String stringFilter = EmojiFilter.stringFilter(charSequence.toString(), 1);
                    if (!charSequence.equals(stringFilter)) {
                        et_remark.setText(stringFilter);
                        et_remark.setSelection(stringFilter.length());
                    }
                    // Reads back from the field rather than from s, so remark holds the filtered
                    // text.
                    remark = et_remark.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            et_remark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent list from intercepting the gesture, so drags inside the
                    // remark reach the EditText. Returning false leaves normal touch handling in
                    // place.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        public void setData(String remark) {
            // An empty value returns early, leaving whatever text the reused view already holds.
            if(TextUtils.isEmpty(remark)){
                return;
            }
            et_remark.setText(remark);
        }
    }

}
