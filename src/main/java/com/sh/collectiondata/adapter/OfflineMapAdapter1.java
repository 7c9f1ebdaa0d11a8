/*
 * Feeds an expandable list of offline map cities. The groups are three fixed text labels at
 * positions 0 to 2, then one group for each province with more than one city. Child lists are
 * built once in the constructor and cached in a map keyed by "download", "citys" or province code;
 * only the "download" entry is later refreshed, by reInit. Each child row drives a progress bar
 * from the city's state, and taps either pause the manager, start a download by city name, or open
 * a bottom sheet whose delete button leads to a confirmation dialog that removes the city's data.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.City;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.AdCodeUtil;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.DownLoadProgressBar;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineMapAdapter1 extends BaseExpandableListAdapter {

    /**
     * Confirmation dialog rebuilt by every createDeleteDialog call, so it always refers to the
     * most recently opened city.
     */
    private Dialog mDialog;
    /**
     * Keys are "download" for downloaded cities, "citys" for the combined single-city provinces,
     * and each multi-city province's code for that province's cities.
     */
    private HashMap<String, ArrayList<OfflineMapCity>> childs;
    /**
     * Positions 0, 1 and 2 hold String labels, and getChild and getChildrenCount depend on that
     * order. Every later entry is an OfflineMapProvince.
     */
    private ArrayList<Object> fathers;
    public OfflineMapManager offlineMapManager;
    private Context context;

    /**
     * The listener is handed to the offline map manager created here and receives its download
     * callbacks.
     */
    public OfflineMapAdapter1(OfflineMapManager.OfflineMapDownloadListener listener, Context context) {
        offlineMapManager = new OfflineMapManager(context, listener);
        fathers = new ArrayList<Object>();
        fathers.add("已下载");
        fathers.add("全部地区");

        fathers.add("直辖市/特别行政区");

        childs = new HashMap<String, ArrayList<OfflineMapCity>>();
        childs.put("download", offlineMapManager.getDownloadOfflineMapCityList());

        List<OfflineMapProvince> proviceList = offlineMapManager.getOfflineMapProvinceList();

        ArrayList<OfflineMapCity> zhixiashiAndTeqing = new ArrayList<OfflineMapCity>();

        for (OfflineMapProvince p : proviceList) {
            //把直辖市和特别行政区分离出来，保存到「直辖市/特别行政区」
            if (p.getCityList().size() > 1) {
                fathers.add(p);
            } else {
                if (!p.getProvinceCode().equals("000001")){
                    zhixiashiAndTeqing.addAll(p.getCityList());
                }
            }
        }
        childs.put("citys", zhixiashiAndTeqing);
        // Only OfflineMapProvince entries get a map entry, keyed by province code, which is how
        // getChild finds a group's cities.
        for (Object father : fathers) {
            if (father instanceof OfflineMapProvince) {
                OfflineMapProvince provice = (OfflineMapProvince) father;
                childs.put(provice.getProvinceCode(), provice.getCityList());
            }
        }
        this.context = context;
    }

    /**
     * 重新初始化
     */
    public void reInit() {
        //重新加载已下载数据
        offlineMapManager.getDownloadOfflineMapCityList();
        //更新数据
        childs.put("download", offlineMapManager.getDownloadOfflineMapCityList());
        // Only the "download" list is replaced. The province and combined lists remain the objects
        // captured in the constructor.
        notifyDataSetChanged();
    }

    private boolean sd_enough;
    /**
     * Stores the flag and redraws the list.
     */
    public void sd_State(boolean enough) {
        this.sd_enough = enough;
        notifyDataSetChanged();
    }

    /**
     * For the fixed groups, group 0 reads the "download" list, group 2 reads "citys", and group 1
     * has no children. An empty list also yields null. Province groups look up their list by
     * province code.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object fathers = getGroup(groupPosition);
        if (fathers instanceof String) {
            // 这里的小类是已下载（分组0）,直辖市/特别行政区(分组2),其他（分组1）数据为空
            if (groupPosition == 0) {
                //如果已下载有数据的话，那么就拿出来显示
                if (childs.get("download").size() > 0) {
                    return childs.get("download").get(childPosition);
                }
            } else if (groupPosition == 2) {//直辖市/特别行政区
                if (childs.get("citys").size() > 0) {
                    return childs.get("citys").get(childPosition);
                }
            } else {
                return null;
            }
        } else {
            //获取当前子项是哪一个
            return childs.get(((OfflineMapProvince) fathers).getProvinceCode()).get(childPosition);
        }
        return null;
    }

    /**
     * Every child and group id is 0, and hasStableIds returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    /**
     * Group 1 always reports 0 children, so that header never expands to show rows. Groups after
     * position 2 are assumed to be provinces.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            // The count comes from the cached list that getChild reads.
            return childs.get("download").size();
        }
        if (groupPosition == 2) {
            return childs.get("citys").size() == 0 ? 0 : childs.get("citys").size();
        }
        if (groupPosition == 1) {
            return 0;
        }
        return childs.get(((OfflineMapProvince) getGroup(groupPosition)).getProvinceCode()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return fathers.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return fathers.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Reuses convertView when given. Province groups show their name and an arrow that reflects
     * the expanded state; the fixed labels set their own background and arrow.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //获取view对象
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_offline_map_title, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_download_all);

        Object fathers = getGroup(groupPosition);
        if (fathers instanceof OfflineMapProvince) {
            OfflineMapProvince groupProvince = (OfflineMapProvince) fathers;
            textView.setText(groupProvince.getProvinceName());
            iv_icon.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.layout_white));
            if (isExpanded) {
                iv_icon.setImageResource(R.drawable.arrow_up);
            } else {
                iv_icon.setImageResource(R.drawable.arrow_down);
            }
        } else if (fathers instanceof String) {
            if (fathers.toString().equals("全部地区")) {
                iv_icon.setVisibility(View.GONE);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_bkg));
            } else if (fathers.toString().equals("已下载")) {
                // The downloaded label gets its child count appended; with 3 cities it reads the
                // label followed by " (3)".
                fathers = fathers + " (" + getChildrenCount(groupPosition) + ")";
                convertView.setBackgroundColor(context.getResources().getColor(R.color.layout_white));
                if (isExpanded) {
                    iv_icon.setImageResource(R.drawable.arrow_up);
                } else {
                    iv_icon.setImageResource(R.drawable.arrow_down);
                }
            } else if (fathers.toString().equals("直辖市/特别行政区")) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.layout_white));
                if (isExpanded) {
                    iv_icon.setImageResource(R.drawable.arrow_up);
                } else {
                    iv_icon.setImageResource(R.drawable.arrow_down);
                }
            }
            textView.setText(fathers.toString());
        }

        return convertView;
    }


    /**
     * A recycled view is reused only if its id matches the item layout's id; otherwise a fresh row
     * and Holder are inflated. The getChild result is not checked for null before use.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //声明变量 - 小类的item
        final OfflineMapCity city = (OfflineMapCity) getChild(groupPosition, childPosition);
        //处理view对象
        if (convertView == null){
            convertView = View.inflate(context, R.layout.activity_offline_map_list_item, null);
            convertView.setTag(new Holder(convertView));
        }else{
            if(convertView.getId()!=R.id.activity_offline_map_list_item){
                convertView = View.inflate(context, R.layout.activity_offline_map_list_item, null);
                convertView.setTag(new Holder(convertView));
            }
        }
        Holder holder = (Holder)convertView.getTag();
        
        //设置数据
        if(AdCodeUtil.isSamePart(ConApplication.getUserInfo().adcode, city.getAdcode())){
            holder.setText(R.id.tv_city_name, city.getCity()+" (当前城市)");
        }else{
            holder.setText(R.id.tv_city_name, city.getCity());
        }
        // Bytes become megabytes truncated to two decimals: 1,500,000 bytes is 1.4305… MB, times
        // 100 is 143.05, cast to 143, divided by 100.0 gives "1.43 M".
        holder.setText(R.id.tv_size, String.valueOf((int)((city.getSize()/1024.0/1024.0)*100)/100.0)+" M");
        
        DownLoadProgressBar pb_progress = (DownLoadProgressBar)holder.getView(R.id.dpb_progress);
        // Cleared on every bind so a recycled row does not keep the completed mark. Only state 4
        // sets it again.
        holder.getView(R.id.v_icon).setSelected(false);
        int state = city.getState();
        // Each state maps to a value passed to the progress bar. State 0 passes the completion
        // code, state 4 passes 100, state 5 leaves the bar as it was, -1, 101, 102 and 103 all
        // pass -5, and any unlisted state passes -1.
        switch (state) {
            case -1:
                pb_progress.setProgress(-5);
                break;
            case 0:
                pb_progress.setProgress(city.getcompleteCode());
                break;
            case 1:
                pb_progress.setProgress(-2);
                break;
            case 2:
                pb_progress.setProgress(-4);
                break;
            case 3:
                pb_progress.setProgress(-3);
                break;
            case 4:
                pb_progress.setProgress(100);
                holder.getView(R.id.v_icon).setSelected(true);
                break;
            case 5:
                break;
            case 6:
                pb_progress.setProgress(-1);
                break;
            case 7:
                pb_progress.setProgress(-6);
                break;
            case 101:
                pb_progress.setProgress(-5);
                break;
            case 102:
                pb_progress.setProgress(-5);
                break;
            case 103:
                pb_progress.setProgress(-5);
                break;
            default:
                pb_progress.setProgress(-1);
                break;
        }
        //下载事件
        pb_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (city == null) {
                    return;
                }
                switch (city.getState()) {
                    case 0:
                        offlineMapManager.pause();
                        notifyDataSetChanged();
                        break;
                    case 1:
                        break;
                    case 4:
                        createDeleteDialog(city);
                        break;
                    default:
                        try {
                            offlineMapManager.downloadByCityName(city.getCity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                        break;
                }
            }
        });
        //删除事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (city == null) {
                    return;
                }
                if (city.getState() == 4) {
                    createDeleteDialog(city);//弹出删除dialog
                }
            }
        });
        return convertView;
    }


    /**
     * 弹出删除离线数据的确认提示框
     */
    private void creatDialog(final City city, final Dialog dialog) {
        // Built but not shown here; the sheet's delete button shows it. Confirm closes both
        // dialogs, removes the city's data by name and redraws. Cancel only closes both dialogs.
        mDialog = CustomDialog.createCustomDialog((Activity) context, "是否删除\"" + city.getCity() + "\"离线数据", new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                mDialog.dismiss();
                dialog.dismiss();
                offlineMapManager.remove(city.getCity());
                notifyDataSetChanged();
            }

        }, "确认", new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                mDialog.dismiss();
                dialog.dismiss();
            }

        }, "取消", false, null);
    }

    /**
     * Shows the dialog first, then anchors its window to the bottom at full width and replaces the
     * placeholder EditText content with the delete layout. The views below are then looked up
     * through the dialog, so the lookups must come after that replacement.
     */
    private Dialog createDeleteDialog(final City city) {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(new EditText(context));
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_offmap_delete);
        TextView tv_city = (TextView) dialog.findViewById(R.id.tv_city);
        TextView tv_delete = (TextView) dialog.findViewById(R.id.tv_delete);
        TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        tv_city.setText(city.getCity());
        // Builds the confirmation dialog for this city before the delete button can show it.
        creatDialog(city, dialog);

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the adapter's own map, so changes made through it alter what the list shows after
     * the next redraw.
     */
    public HashMap<String, ArrayList<OfflineMapCity>> getChilds() {
        return childs;
    }

    /**
     * Caches view lookups by id for one inflated row, and is stored as that row's tag so recycled
     * rows skip repeated findViewById calls.
     */
    public class Holder {

        private SparseArray<View> views = new SparseArray<View>();
        private View convertView;

        public Holder(View view) {
            this.convertView = view;
        }

        public View getConvertView() {
            return convertView;
        }

        public View getView(int viewId) {
            // A cached null is treated as a miss, so an id missing from the layout is searched for
            // again on every call.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        /**
         * The tag is applied only to an EditText, on every lookup, so a recycled row carries the
         * tag of its new item.
         */
        public View getView(int viewId, Object tag) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            if(view instanceof EditText) {
                view.setTag(tag);
            }
            return view;
        }
        
        public void setText(int viewId, String str) {
            ((TextView) getView(viewId)).setText(str);
        }
        
        public void setVisible(int viewId, int visible) {
            getView(viewId).setVisibility(visible);
        }
        
        public void setTextColor(int viewId, int color) {
            ((TextView) getView(viewId)).setTextColor(color);
        }

    }

    
}
