/*
 * Binds a list of AllSug suggestions to rows that show the task name and an icon chosen from the
 * product code, and sends row taps to the owning SearchTaskFragment. Each row's clickable layout
 * carries its AllSug as the view tag, so the fragment's click handler can tell which suggestion
 * was picked.
 */
package com.sh.collectiondata.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.sh.collectiondata.bean.AllSug;
import com.sh.collectiondata.ui.fragment.SearchTaskFragment;
import com.sh.paipai.R;

import java.util.List;

public class AllSugAdapter extends BaseAdapter {
	List<AllSug> list;
	SearchTaskFragment fragment;

	public AllSugAdapter(SearchTaskFragment fragment, List<AllSug> list) {
		this.fragment = fragment;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllSug allSug = list.get(position);
        ViewHolder holder = null;
        // A recycled row brings its holder back through the tag. A new row is inflated with the
        // application context and tagged once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(ConApplication.context, R.layout.list_view_allsug_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.tv_sug_name.setText(allSug.taskName);
        // A product of "1" gets the line icon. Every other value, including an unknown code, gets
        // the station icon.
        if (allSug.product.equals("1")) {
            holder.iv_sug.setImageResource(R.drawable.sug_line);
        } else {
            holder.iv_sug.setImageResource(R.drawable.sug_station);
        }
        holder.lay_sug.setTag(allSug);
        holder.lay_sug.setOnClickListener(fragment);
        return convertView;
	}
	
	/**
	 * Only swaps the reference. The rows redraw after the caller invokes notifyDataSetChanged.
	 */
	public void setList(List<AllSug> list){
		this.list = list;
	}

	class ViewHolder {
        public TextView tv_sug_name;
        public ImageView iv_sug;
        public RelativeLayout lay_sug;

        public ViewHolder(View view) {
            tv_sug_name = (TextView) view.findViewById(R.id.tv_sug_name);
            iv_sug = (ImageView) view.findViewById(R.id.iv_sug);
            lay_sug = (RelativeLayout) view.findViewById(R.id.lay_sug);
        }
    }

}
