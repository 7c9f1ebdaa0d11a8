/*
 * Lists plain strings, one TextView per row, reusing row views through ViewHolder.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sh.paipai.R;

import java.util.ArrayList;

public class StopMatchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> allString;

	public StopMatchAdapter(Context context, ArrayList<String> allString) {
		this.context = context;
		this.allString = allString;
	}

	@Override
	public int getCount() {
		return allString.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows cannot be fetched through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.stop_match_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.textview.setText(allString.get(position));

		return convertView;
	}

	class ViewHolder {
		public TextView textview;

		public ViewHolder(View view) {
			textview = (TextView) view.findViewById(R.id.textview);
		}
	}

	/**
	 * Replaces the backing list without refreshing; rows change only after notifyDataSetChanged is
	 * called.
	 */
	public void setAllString(ArrayList<String> allString) {
		this.allString = allString;
	}

}
