/*
 * Shows a user's appeals and complaints as expandable rows, with the status coloured by its code
 * and extra detail (reason, remark, task kind) visible only while a row is expanded. The
 * caller-supplied allState map, keyed by appeal id, records which row is expanded. getView reads
 * it on every bind, and each tap rewrites it so at most one id is true, then notifyDataSetChanged
 * rebinds all rows. show() expands or collapses one row's views, and allNameShorten turns the type
 * code into the task-kind label it prints.
 */
package com.sh.collectiondata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.respcontent.ContentGetAppeal;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppealAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ContentGetAppeal> allContentGetAppeals = new ArrayList<ContentGetAppeal>();
	private HashMap<Integer, Boolean> allState;
	/**
	 * Maps an upper-cased appeal type to the label printed after the task-kind prefix. Types
	 * missing from it are printed with the OTHER label.
	 */
	private HashMap<String, String> allNameShorten = new HashMap<String, String>();

	public AppealAdapter(Context context,
			ArrayList<ContentGetAppeal> allcContentGetAppeals,
			HashMap<Integer, Boolean> allState) {
		super();
		this.context = context;
		// The list and allState are kept by reference, so the caller's map holds the expanded
		// state this adapter writes.
		this.allContentGetAppeals = allcContentGetAppeals;
		this.allState = allState;
		allNameShorten.put("MZCJ", context.getString(R.string.door_site_collection));
		allNameShorten.put("OTHER", context.getString(R.string.other_task));
		allNameShorten.put("COMPLAINT", "");
		allNameShorten.put("GJX", "公交线");
		allNameShorten.put("GJZ", "公交站");
	}

	@Override
	public int getCount() {
		return allContentGetAppeals.size();
	}

	@Override
	public Object getItem(int position) {
		return allContentGetAppeals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position1, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.activity_appeal_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		final int position = position1;
		final ContentGetAppeal contentGetAppeal = allContentGetAppeals.get(position);
		
		// Detail views start hidden on every bind so that a recycled, previously expanded row
		// shows no stale detail. show() below reopens them if this row is expanded.
		holder.tvReason.setVisibility(View.GONE);
		holder.tvRemark.setVisibility(View.GONE);
		holder.tvKind.setVisibility(View.GONE);
		holder.tvName.setText(contentGetAppeal.name);
		holder.tvTime.setText(contentGetAppeal.time);
		
		// Complaints prefix the reason with the complaint label and all other types use the
		// appeal-reason label. The text is set even while hidden, so expanding only has to toggle
		// visibility.
		if(contentGetAppeal.type.equals("COMPLAINT")){
			holder.tvReason.setText(context.getString(R.string.complaint_content)+contentGetAppeal.reason);
		}else{
			holder.tvReason.setText(context.getString(R.string.appeal_reason)+contentGetAppeal.reason);
		}
		// Status 0 shows as not handled, 1 as done in gray, and any other value as in progress in
		// blue.
		if (contentGetAppeal.status.intValue()==0) {
			holder.tvStatus.setText(context.getString(R.string.appeal_not_deal));
			holder.tvStatus.setTextColor(context.getResources().getColor(
					R.color.appeal_not_deal_color));
		} else if (contentGetAppeal.status.intValue()==1) {
			holder.tvStatus.setText(context.getString(R.string.appeal_have_done));
			holder.tvStatus.setTextColor(context.getResources().getColor(
					R.color.txt_gray));
		} else {
			holder.tvStatus.setText(context.getString(R.string.appeal_dealing));
			holder.tvStatus.setTextColor(context.getResources().getColor(
					R.color.txt_blue));
			
		}
		// An empty name is replaced by a label chosen from the type, overriding the text set
		// above. OTHER and COMPLAINT get their own labels and every other type gets the many-task
		// label.
		if(contentGetAppeal.name.equals("")){
			if(contentGetAppeal.type.equals("OTHER")){
				holder.tvName.setText(context.getString(R.string.appeal_others));
			}else if(contentGetAppeal.type.equals("COMPLAINT")){
				holder.tvName.setText(context.getString(R.string.user_complaint));
			}else{
				holder.tvName.setText(context.getString(R.string.appeal_many_task));
			}

		}
		// An id absent from allState renders collapsed, the same as false.
		if(allState.containsKey(contentGetAppeal.id)){
			if(allState.get(contentGetAppeal.id))
				show(holder,true, contentGetAppeal);
			else{
				show(holder,false, contentGetAppeal);
			}
		}else{
			show(holder,false, contentGetAppeal);
		}
		final ViewHolder holder1=holder;
		holder.llCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tapped row whose id is missing from allState counts as collapsed.
				if(Boolean.TRUE.equals(allState.get(allContentGetAppeals.get(position).id))){
					show(holder1,false, contentGetAppeal);
					// Every row is cleared before the tapped one is set, which leaves a single
					// expanded row. For example, tapping row 2 while row 0 is open leaves only row
					// 2's id true.
					for(int i = 0;i<allContentGetAppeals.size();i++){
						allState.put(allContentGetAppeals.get(i).id, false);	
					}
					allState.put(allContentGetAppeals.get(position).id, false);	
				}
				else{
					UmengUtil.onEvent(context, "MyAppeal_Click");
					show(holder1,true, contentGetAppeal);
					for(int i = 0;i<allContentGetAppeals.size();i++){
						allState.put(allContentGetAppeals.get(i).id, false);	
					}
					allState.put(allContentGetAppeals.get(position).id, true);	
				}
				// Rebinding all rows lets every other visible row pick up its collapsed state from
				// allState, not just the tapped one.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	/**
	 * Expands or collapses a single row's views without touching allState. The arrow icon flips
	 * between up and down to match.
	 */
	private void show(ViewHolder holder,boolean visible,ContentGetAppeal contentGetAppeal){
		if(visible){
			holder.ivShow.setImageResource(R.drawable.show_up);
			holder.tvReason.setVisibility(View.VISIBLE);
			// The remark line appears only for a non-null, non-empty remark.
			if (contentGetAppeal.remark != null&&!contentGetAppeal.remark.equals("")) {
				
				holder.tvRemark.setText(context.getString(R.string.appeal_mark) + contentGetAppeal.remark);
				holder.tvRemark.setVisibility(View.VISIBLE);
			} else {
				holder.tvRemark.setVisibility(View.GONE);
			}

			// OTHER and COMPLAINT hide the kind line, so COMPLAINT's empty label is never printed.
			// Known types such as GJX print their mapped label, and unknown types fall back to the
			// OTHER label.
			if(allNameShorten.containsKey(contentGetAppeal.type.toUpperCase())){
				if(contentGetAppeal.type.toUpperCase().equals("OTHER")||contentGetAppeal.type.toUpperCase().equals("COMPLAINT")){
					holder.tvKind.setVisibility(View.GONE);
				}else{
					holder.tvKind.setVisibility(View.VISIBLE);
					holder.tvKind.setText(context.getString(R.string.appeal_task_kind)
							+allNameShorten.get(contentGetAppeal.type.toUpperCase()));
				}
			}else{
				holder.tvKind.setVisibility(View.VISIBLE);
				holder.tvKind.setText(context.getString(R.string.appeal_task_kind)
						+allNameShorten.get("OTHER"));
			}
		}else{
			holder.ivShow.setImageResource(R.drawable.show_down);
			
			holder.tvReason.setVisibility(View.GONE);
			holder.tvRemark.setVisibility(View.GONE);
			holder.tvKind.setVisibility(View.GONE);
		}
	}
	
	class ViewHolder {
		LinearLayout llCell;
		ImageView ivShow;
		TextView tvStatus;
		TextView tvName;
		TextView tvTime;
		TextView tvReason;
		TextView tvKind;
		TextView tvRemark;

		public ViewHolder(View convertView) {
			super();
			llCell = (LinearLayout) convertView.findViewById(R.id.ll_cell);
			ivShow = (ImageView) convertView.findViewById(R.id.iv_show);
			tvStatus = (TextView) convertView.findViewById(R.id.tv_appeal_status);
			tvName = (TextView) convertView
					.findViewById(R.id.tv_appeal_location_name);
			tvTime = (TextView) convertView
					.findViewById(R.id.tv_appeal_time);
			tvKind = (TextView) convertView
					.findViewById(R.id.tv_appeal_kind);
			tvReason = (TextView) convertView.findViewById(R.id.tv_appeal_reason);
			tvRemark = (TextView) convertView.findViewById(R.id.tv_appeal_remark);
		}
	}
}
