/*
 * Shows the subway base-info screen as a RecyclerView of mixed rows. A String element becomes an
 * editable remark row, a HashMap with the key "depart" becomes a row that opens
 * SubwayDepartActivity, and any other HashMap becomes a titled horizontal strip of station photos.
 * getItemViewType and onBindViewHolder classify each element by the same test, so the casts in
 * binding match the holder built in onCreateViewHolder. The remark row stores each edit in the
 * adapter's remark field, which getRemark returns. The photo click listener is handed to a photo
 * strip only when its holder is built, so it must be set before the rows are first laid out.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.ui.activity.task.SubwayDepartActivity;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：地铁采集——基础信息-recyclerview适配器 <br>
 */
public class SubwayBaseInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    /**
     * Rows in display order. Each element must be a String or a HashMap<String, Object>, or the
     * casts below throw ClassCastException.
     */
    private ArrayList<Object> list;
    /**
     * Text of the remark row after its last change. It stays null until the remark row is bound or
     * edited.
     */
    private String remark;

    /**照片的点击事件*/
    private ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener;

    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter itself.
     * The inflater comes from the application context.
     */
    public SubwayBaseInfoAdapter(ArrayList<Object> list){
        this.list = list;
        inflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getRemark(){
        return remark;
    }

    public void setItemPhotoClickListener(ItemPhotoAdapter.OnItemPhotoClickListener itemPhotoClickListener) {
        this.itemPhotoClickListener = itemPhotoClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types 0 and 1 come from getItemViewType; any other type falls to the photo layout.
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_subway_base_remark, parent, false);
            holder = new RemarkHolder(view);
        }else if(viewType == 1){
            View view = inflater.inflate(R.layout.item_subway_base_depart, parent, false);
            holder = new DepartHolder(view);
        }else{
            View view = inflater.inflate(R.layout.item_subway_base_photo, parent, false);
            holder = new PhotoHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = list.get(position);
        if(data instanceof String){
            ((RemarkHolder) holder).setData(data.toString());
        }else{
            HashMap<String, Object> map = (HashMap<String, Object>) data;
            // Depart rows (type 1) are not bound here, because their only behaviour, the click, is
            // set once in DepartHolder's constructor.
            if(!map.containsKey("depart"))
                ((PhotoHolder) holder).setData(map, position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ["note", {depart=…}, {name=…, photos=…}] gives types 0, 1 and 2.
        Object data = list.get(position);
        if(data instanceof String)
            return 0;
        HashMap<String, Object> map = (HashMap<String, Object>) data;
        if(map.containsKey("depart"))
            return 1;
        return 2;
    }

    /**备注ViewHolder*/
    private class RemarkHolder extends RecyclerView.ViewHolder{
        private EditText et_remark;

        public RemarkHolder(View itemView) {
            super(itemView);
            et_remark = (EditText) itemView.findViewById(R.id.et_base_remark);
            et_remark = (EditText) itemView.findViewById(R.id.et_base_remark);
            et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = s.toString();

                    // If the filter changes the text, setText fires this watcher again with the
                    // filtered text, and the caret is then put after its last character.
                    String newContent = EmojiFilter.stringFilter(s.toString(), 1);
                    if (!content.equals(newContent)) {
                        et_remark.setText(newContent);
                        et_remark.setSelection(newContent.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change lands in the adapter-wide remark field, including the one that
                    // setData's setText causes.
                    remark = s.toString();
                }
            });
            et_remark.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    // Keeps the enclosing list from taking over the gesture, so the text box can
                    // scroll its own content. Returning false still lets the EditText handle the
                    // touch.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        public void setData(String remark){
            et_remark.setText(remark);
            // Drops focus so a freshly bound row does not keep the focus that this holder had
            // before.
            et_remark.clearFocus();
        }
    }

    /**地铁照片ViewHolder*/
    private class PhotoHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private RecyclerView rv_photos;
        private ArrayList<StationPhoto> photos;
        private ItemPhotoAdapter adapter;

        public PhotoHolder(View itemView) {
            super(itemView);
            rv_photos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

            rv_photos.setLayoutManager(new LinearLayoutManager
                    (ConApplication.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"),
                    ConApplication.getContext(), PublicUtil.dip2px(ConApplication.getContext(), 7f)));

            photos = new ArrayList<>();
            adapter = new ItemPhotoAdapter(photos, 5, false);
            // The listener is read only here, so a holder created before setItemPhotoClickListener
            // keeps a nested adapter without it.
            if(itemPhotoClickListener != null)
                adapter.setItemPhotoClickListener(itemPhotoClickListener);
            rv_photos.setAdapter(adapter);
        }

        /**
         * Needs the keys exampleTag, name and photos. A missing exampleTag or name throws
         * NullPointerException at toString().
         */
        public void setData(HashMap<String, Object> data, int position){
            adapter.setShowExample(true);
            adapter.setExampleTag(data.get("exampleTag").toString());
            String name = data.get("name").toString();
            tv_name.setText(name);

            ArrayList<StationPhoto> list = (ArrayList<StationPhoto>) data.get("photos");
            // The map's photos are copied into the holder's own list, which the nested adapter was
            // built on. The map's list object is not shared.
            photos.clear();
            photos.addAll(list);
            adapter.setParent_position(position);
            adapter.notifyDataSetChanged();
            // Shows the end of the strip, at index getItemCount() - 1 of the nested adapter.
            rv_photos.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private class DepartHolder extends RecyclerView.ViewHolder{
        public DepartHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConApplication.getContext(), SubwayDepartActivity.class);
                    // An activity started from the application context, not from an Activity,
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.getContext().startActivity(intent);
                }
            });
        }
    }
}
