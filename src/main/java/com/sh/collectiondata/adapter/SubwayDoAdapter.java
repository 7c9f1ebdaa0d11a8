/*
 * Drives the subway collection form as a list of HashMap rows. The first key a row holds, checked
 * in the order location, remark, direct, property, street, outside, inside, picks its layout and
 * holder. getItemViewType and onBindViewHolder test the keys in the same order, so each cast in
 * binding matches the holder created for that type. The remark, entrance-direction and property
 * rows write user edits both into their bound map and into the adapter fields remark, direct and
 * property, which callers read through the getters. Each photo-bearing row wraps an
 * ItemPhotoAdapter that gets the click listener only when the holder is built, so
 * setOnItemPhotoClickListener must come before the first layout.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.ui.activity.task.SubwayMapShotActivity;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：地铁采集的 位置、备注、出入口朝向、属性、外部环境信息的recyclerview适配器 <br>
 */
public class SubwayDoAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    /**
     * Rows are kept by reference. The holders put edited values back into these same maps, so the
     * caller sees them there.
     */
    private ArrayList<HashMap<String, Object>> list;
    private ItemPhotoAdapter.OnItemPhotoClickListener onItemPhotoClickListener;

    /**
     * Latest direction value: direct_ground, direct_house or direct_all. It is set on each bind
     * and each check change of a direction row.
     */
    private String direct;
    /**
     * Latest property value: property_all, property_in or property_out.
     */
    private String property;
    /**
     * Latest remark text, updated on each keystroke in a remark row.
     */
    private String remark;

    public SubwayDoAdapter(ArrayList<HashMap<String, Object>> data){
        this.list = data;
        inflater = (LayoutInflater) ConApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public void setOnItemPhotoClickListener(ItemPhotoAdapter.OnItemPhotoClickListener onItemPhotoClickListener) {
        this.onItemPhotoClickListener = onItemPhotoClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_subway_do_location, parent, false);
            holder = new LocationHolder(view);
        }else if(viewType == 1){
            View view = inflater.inflate(R.layout.item_subway_do_remark, parent, false);
            holder = new RemarkHolder(view);
        }else if(viewType == 2){
            View view = inflater.inflate(R.layout.item_subway_do_direct, parent, false);
            holder = new DirectHolder(view, false);
        }else if(viewType == 3){
            View view = inflater.inflate(R.layout.item_subway_do_property, parent, false);
            holder = new PropertyHolder(view, false);
        }else if(viewType == 4){
            // Types 4 to 6 share one layout. The key passed in tells PhotoHolder which map entry
            // holds its title, and only type 4 builds its nested adapter with the example flag
            // set.
            View view = inflater.inflate(R.layout.item_subway_do_photo, parent, false);
            holder = new PhotoHolder(view, true, "street");
        }else if(viewType == 5){
            View view = inflater.inflate(R.layout.item_subway_do_photo, parent, false);
            holder = new PhotoHolder(view, false, "outside");
        }else if(viewType == 6){
            View view = inflater.inflate(R.layout.item_subway_do_photo, parent, false);
            holder = new PhotoHolder(view, false, "inside");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, Object> data = list.get(position);
        // Uses the same key order as getItemViewType, so a map with both remark and direct is
        // bound as a remark row.
        if(data.containsKey("location")){
            ((LocationHolder) holder).setData(list.get(position));
        }else if(data.containsKey("remark")){
            ((RemarkHolder) holder).setData(list.get(position));
        }else if(data.containsKey("direct")){
            ((DirectHolder) holder).setData(list.get(position), position);
        }else if(data.containsKey("property")){
            ((PropertyHolder) holder).setData(list.get(position), position);
        }else if(data.containsKey("street")){
            ((PhotoHolder) holder).setData(list.get(position), position);
        }else if(data.containsKey("outside")){
            ((PhotoHolder) holder).setData(list.get(position), position);
        }else if(data.containsKey("inside")){
            ((PhotoHolder) holder).setData(list.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> data = list.get(position);
        // Example: {property=…, street=…} has no location, remark or direct key, so it gives type
        // 3.
        if(data.containsKey("location")){
            return 0;
        }else if(data.containsKey("remark")){
            return 1;
        }else if(data.containsKey("direct")){
            return 2;
        }else if(data.containsKey("property")){
            return 3;
        }else if(data.containsKey("street")){
            return 4;
        }else if(data.containsKey("outside")){
            return 5;
        }else if(data.containsKey("inside")){
            return 6;
        }
        return -1;
    }

    private class LocationHolder extends RecyclerView.ViewHolder{
        private TextView tv_location;
        private ImageView iv_location;

        public LocationHolder(View itemView) {
            super(itemView);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);
        }

        public void setData(HashMap<String, Object> map){
            // location must hold a Boolean, and a missing value fails on unboxing. true shows blue
            // text and a blue icon; false shows gray.
            boolean isLocation = (boolean) map.get("location");
            if(isLocation){
                tv_location.setTextColor(ConApplication.getContext().getResources().getColor(R.color.text_blue));
                iv_location.setImageResource(R.drawable.location_blue);
            }else{
                tv_location.setTextColor(ConApplication.getContext().getResources().getColor(R.color.text_gray_heavy));
                iv_location.setImageResource(R.drawable.location_gray);
            }

            // The click listener is replaced on each bind. It starts the map activity with
            // FLAG_ACTIVITY_NEW_TASK, because the start comes from the application context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConApplication.context, SubwayMapShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ConApplication.context.startActivity(intent);
                }
            });
        }
    }

    /**备注ViewHolder*/
    private class RemarkHolder extends RecyclerView.ViewHolder{
        private EditText et_remark;

        /**
         * Map of the row currently shown. Edits are written into it, so the text comes back when
         * setData rebinds the row.
         */
        private HashMap<String, Object> boundMap;

        public RemarkHolder(View itemView) {
            super(itemView);
            et_remark = (EditText) itemView.findViewById(R.id.et_base_remark);
            et_remark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = s.toString();

                    // If the filter changes the text, setText fires this watcher again with the
                    // filtered text, and the caret is then put at its end.
                    String newContent = EmojiFilter.stringFilter(s.toString(), 1);
                    if (!content.equals(newContent)) {
                        et_remark.setText(newContent);
                        et_remark.setSelection(newContent.length());
                    }

                    // Reads back from the field rather than from s, so after a filter pass the
                    // stored text is the filtered one.
                    remark = et_remark.getText().toString();
                    if (boundMap != null)
                        boundMap.put("remark", remark);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            et_remark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        public void setData(HashMap<String, Object> map){
            // boundMap is switched before setText because setText fires the watcher. Otherwise the
            // new row's text would be written into the map of the row shown before.
            boundMap = map;
            // This local shadows the adapter's remark field. The field is updated by the watcher
            // that setText triggers.
            String remark = map.get("remark").toString();
            et_remark.setText(remark);
            // An empty remark returns early. The hint is then left unset. "hint" is read only
            // when the remark is not empty.
            if(TextUtils.isEmpty(remark))
                return;
            String hint = map.get("hint").toString();
            et_remark.setHint(hint);
        }
    }

    /**出入口朝向ViewHolder*/
    private class DirectHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{
        private CheckBox cb_ground;
        private CheckBox cb_house;
        private CheckBox cb_all;
        private TextView tv_name;
        private TextView tv_tip;
        private RecyclerView rv_photos;
        private ArrayList<StationPhoto> photos;
        private ItemPhotoAdapter adapter;

        /**
         * Null while setData changes the boxes, so the callbacks that this triggers write nothing
         * into any map.
         */
        private HashMap<String, Object> boundMap;

        /**
         * isShowExample only sets the nested adapter's starting state, because setData turns
         * examples on at each bind.
         */
        public DirectHolder(View itemView, boolean isShowExample) {
            super(itemView);
            cb_ground = (CheckBox) itemView.findViewById(R.id.cb_direct_ground);
            cb_house = (CheckBox) itemView.findViewById(R.id.cb_direct_house);
            cb_all = (CheckBox) itemView.findViewById(R.id.cb_direct_all);
            cb_ground.setOnCheckedChangeListener(this);
            cb_house.setOnCheckedChangeListener(this);
            cb_all.setOnCheckedChangeListener(this);

            rv_photos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            photos = new ArrayList<>();
            adapter = new ItemPhotoAdapter(photos, 5, isShowExample);
            if(onItemPhotoClickListener != null)
                adapter.setItemPhotoClickListener(onItemPhotoClickListener);
            rv_photos.setLayoutManager(new LinearLayoutManager
                    (ConApplication.getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"),
                    ConApplication.getContext().getApplicationContext(), PublicUtil.dip2px(ConApplication.getContext().getApplicationContext(), 6f)));
            rv_photos.setAdapter(adapter);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
        }

        public void setData(HashMap<String, Object> map, int postion){
            // Detaches the old map first. The setChecked calls below fire onCheckedChanged, which
            // would otherwise write this row's direction into the previous row's map.
            boundMap = null;
            adapter.setShowExample(true);

            // Needs the keys example_tag, name, tip, max_count (an Integer), photos and direct. A
            // missing value throws at toString() or at unboxing.
            String examTag = map.get("example_tag").toString();
            adapter.setExampleTag(examTag);

            String name = map.get("name").toString();
            tv_name.setText(name);

            String tip = map.get("tip").toString();
            tv_tip.setText(tip);

            int max_count = (int) map.get("max_count");
            adapter.setMAX_COUNT(max_count);

            // The photos are copied into the holder's own list, then the strip scrolls to its last
            // item.
            ArrayList<StationPhoto> photoArrayList = (ArrayList<StationPhoto>) map.get("photos");
            photos.clear();
            photos.addAll(photoArrayList);
            adapter.notifyDataSetChanged();
            adapter.setParent_position(postion);
            rv_photos.scrollToPosition(adapter.getItemCount() - 1);

            // Here the local named property holds the direction. Example: "direct_house" checks
            // only the house box, and any other value besides direct_ground checks the all box.
            String property = map.get("direct").toString();
            if("direct_house".equals(property)){
                cb_ground.setChecked(false);
                cb_house.setChecked(true);
                cb_all.setChecked(false);
            }else if("direct_ground".equals(property)){
                cb_ground.setChecked(true);
                cb_house.setChecked(false);
                cb_all.setChecked(false);
            }else{  // 暂时保存为全部
                // Checking cb_all first lets its callback uncheck the other two boxes and make
                // them clickable before the explicit false calls.
                cb_all.setChecked(true);
                cb_ground.setChecked(false);
                cb_house.setChecked(false);
            }
            // The map is reattached only after the boxes show its value. direct is then recomputed
            // with the same precedence that onCheckedChanged uses.
            boundMap = map;
            direct = cb_ground.isChecked() ? "direct_ground" : (cb_house.isChecked() ? "direct_house" : "direct_all");
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Makes the three boxes act as a radio group. The box just checked becomes
            // unclickable, so a tap cannot uncheck it, and the other two are unchecked and made
            // clickable. The nested setChecked(false) calls re-enter this method with b false,
            // which skips the switch but still recomputes direct.
            if (b) {
                switch (compoundButton.getId()) {
                    case R.id.cb_direct_all:
                        cb_ground.setClickable(true);
                        cb_house.setClickable(true);
                        cb_all.setClickable(false);
                        cb_ground.setChecked(false);
                        cb_house.setChecked(false);
                        break;
                    case R.id.cb_direct_ground:
                        cb_ground.setClickable(false);
                        cb_house.setClickable(true);
                        cb_all.setClickable(true);
                        cb_house.setChecked(false);
                        cb_all.setChecked(false);
                        break;
                    case R.id.cb_direct_house:
                        cb_ground.setClickable(true);
                        cb_house.setClickable(false);
                        cb_all.setClickable(true);
                        cb_ground.setChecked(false);
                        cb_all.setChecked(false);
                        break;
                }
            }
            // Ground wins over house, and with neither checked the value is direct_all. Example:
            // tapping house while ground is checked leaves only house checked, so direct_house
            // goes to the field and to the bound map.
            direct = cb_ground.isChecked() ? "direct_ground" : (cb_house.isChecked() ? "direct_house" : "direct_all");
            if (boundMap != null)
                boundMap.put("direct", direct);
        }
    }

    /**属性ViewHolder*/
    private class PropertyHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{
        private CheckBox cb_all;
        private CheckBox cb_out;
        private CheckBox cb_in;
        private TextView tv_name;
        private TextView tv_tip;
        private RecyclerView rv_photos;
        private ArrayList<StationPhoto> photos;
        private ItemPhotoAdapter adapter;

        /**
         * Null while setData changes the boxes, so the callbacks that this triggers write nothing
         * into any map.
         */
        private HashMap<String, Object> boundMap;

        public PropertyHolder(View itemView, boolean isShowExample) {
            super(itemView);
            cb_all = (CheckBox) itemView.findViewById(R.id.cb_property_all);
            cb_out = (CheckBox) itemView.findViewById(R.id.cb_property_out);
            cb_in = (CheckBox) itemView.findViewById(R.id.cb_property_in);
            cb_all.setOnCheckedChangeListener(this);
            cb_out.setOnCheckedChangeListener(this);
            cb_in.setOnCheckedChangeListener(this);

            rv_photos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            photos = new ArrayList<>();
            adapter = new ItemPhotoAdapter(photos, 5, isShowExample);
            if(onItemPhotoClickListener != null)
                adapter.setItemPhotoClickListener(onItemPhotoClickListener);
            rv_photos.setLayoutManager(new LinearLayoutManager
                    (ConApplication.getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"),
                    ConApplication.getContext().getApplicationContext(), PublicUtil.dip2px(ConApplication.getContext().getApplicationContext(), 6f)));
            rv_photos.setAdapter(adapter);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
        }

        public void setData(HashMap<String, Object> map, int postion) {
            // Detaches the old map so the setChecked calls below cannot write this row's property
            // into the previous row's map.
            boundMap = null;
            adapter.setShowExample(true);

            // Needs the keys example_tag, max_count (an Integer), name, tip, photos and property.
            // A missing value throws at toString() or at unboxing.
            String examTag = map.get("example_tag").toString();
            adapter.setExampleTag(examTag);

            int max_count = (int) map.get("max_count");
            adapter.setMAX_COUNT(max_count);

            String name = map.get("name").toString();
            tv_name.setText(name);

            String tip = map.get("tip").toString();
            tv_tip.setText(tip);

            // The photos are copied into the holder's own list, then the strip scrolls to its last
            // item.
            ArrayList<StationPhoto> photoArrayList = (ArrayList<StationPhoto>) map.get("photos");
            photos.clear();
            photos.addAll(photoArrayList);
            adapter.notifyDataSetChanged();
            adapter.setParent_position(postion);
            rv_photos.scrollToPosition(adapter.getItemCount() - 1);

            // Example: "property_in" checks only the in box, and any value other than property_out
            // or property_in checks the all box.
            String property = map.get("property").toString();
            if("property_out".equals(property)){
                cb_all.setChecked(false);
                cb_in.setChecked(false);
                cb_out.setChecked(true);
            }else if("property_in".equals(property)){
                cb_all.setChecked(false);
                cb_in.setChecked(true);
                cb_out.setChecked(false);
            }else{  // 暂时全部保存为全部
                cb_all.setChecked(true);
                cb_in.setChecked(false);
                cb_out.setChecked(false);
            }
            boundMap = map;
            // Qualified with SubwayDoAdapter.this because the local property above shadows the
            // field. All wins over in, and with neither checked the value is property_out.
            SubwayDoAdapter.this.property = cb_all.isChecked() ? "property_all" : (cb_in.isChecked() ? "property_in" : "property_out");
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Works the same radio-group way as the direction row. The checked box becomes
            // unclickable, and the others are unchecked and made clickable, re-entering here with
            // b false.
            if (b) {
                switch (compoundButton.getId()) {
                    case R.id.cb_property_all:
                        cb_all.setClickable(false);
                        cb_in.setClickable(true);
                        cb_out.setClickable(true);
                        cb_in.setChecked(false);
                        cb_out.setChecked(false);
                        break;
                    case R.id.cb_property_in:
                        cb_all.setClickable(true);
                        cb_in.setClickable(false);
                        cb_out.setClickable(true);
                        cb_all.setChecked(false);
                        cb_out.setChecked(false);
                        break;
                    case R.id.cb_property_out:
                        cb_all.setClickable(true);
                        cb_in.setClickable(true);
                        cb_out.setClickable(false);
                        cb_all.setChecked(false);
                        cb_in.setChecked(false);
                        break;
                }
            }
            // No local shadows the field here, so the plain name is the adapter field. Example:
            // tapping out while all is checked leaves only out checked and stores property_out.
            property = cb_all.isChecked() ? "property_all" : (cb_in.isChecked() ? "property_in" : "property_out");
            if (boundMap != null)
                boundMap.put("property", property);
        }
    }

    /**地铁照片ViewHolder*/
    private class PhotoHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private TextView tv_tip;
        private RecyclerView rv_photos;
        private ArrayList<StationPhoto> photos;
        private ItemPhotoAdapter adapter;
        /**
         * Map key that holds the row title: street, outside or inside, the same key that picked
         * the view type. Null becomes the empty string.
         */
        private String keyName;

        public PhotoHolder(View itemView, boolean isShowExample, String keyName) {
            super(itemView);
            this.keyName = keyName == null ? "" : keyName;
            rv_photos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
            photos = new ArrayList<>();
            adapter = new ItemPhotoAdapter(photos, 5, isShowExample);
            if(onItemPhotoClickListener != null)
                adapter.setItemPhotoClickListener(onItemPhotoClickListener);
            rv_photos.setLayoutManager(new LinearLayoutManager
                    (ConApplication.getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            rv_photos.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"),
                    ConApplication.getContext().getApplicationContext(), PublicUtil.dip2px(ConApplication.getContext().getApplicationContext(), 6f)));
            rv_photos.setAdapter(adapter);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
        }

        public void setData(HashMap<String, Object> data, int position){
            // Examples are turned on at each bind, whatever flag the constructor got.
            adapter.setShowExample(true);

            String examTag = data.get("example_tag").toString();
            adapter.setExampleTag(examTag);

            // max_count must hold an Integer, and a missing value fails on unboxing.
            int max_count = (int) data.get("max_count");
            adapter.setMAX_COUNT(max_count);

            // The title is read under the type's own key. For example, an outside row reads
            // data.get("outside").
            String name = data.get(keyName).toString();
            tv_name.setText(name);

            String tip = data.get("tip").toString();
            tv_tip.setText(tip);

            // The map's photos are copied into the holder's list that the nested adapter shows,
            // then the strip scrolls to its last item.
            ArrayList<StationPhoto> list = (ArrayList<StationPhoto>) data.get("photos");
            photos.clear();
            photos.addAll(list);
            adapter.notifyDataSetChanged();
            adapter.setParent_position(position);
            rv_photos.scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
