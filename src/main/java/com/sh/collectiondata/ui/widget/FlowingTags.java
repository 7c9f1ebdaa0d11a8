/*
 * Lays out a list of strings as tag chips that flow left to right and wrap onto new rows, and
 * tracks which chips are selected. setTags rebuilds one inflated child per string, and each child
 * carries a FlowingTag holder in its view tag. onClick updates those holders and the chip colours,
 * and getFlowingTag reads the selected ones back. onMeasure and onLayout repeat the same wrapping
 * walk, so row breaks agree between sizing and placement.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 流式布局
 *
 */
public class FlowingTags extends ViewGroup implements View.OnClickListener {

	/**
	 * Per-chip state stored in the child's view tag: its text, its index in the tag list and
	 * whether it is selected.
	 */
	public class FlowingTag {

		private int position;

		private boolean isSelected;

		private String tag;

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	private List<String> tags;
	/**
	 * When true, a click also deselects every other chip.
	 */
	private boolean isSingle;
	/**
	 * Index selected when init runs, so set it before setTags, which calls init. An index outside
	 * the list leaves every chip unselected.
	 */
	private int initPostion = 0;

	public FlowingTags(Context context) {
		super(context);
	}

	public FlowingTags(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowingTags(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
		init();
	}

	public List<String> getTags() {
		return this.tags;
	}

	public void setInitPostion(int initPostion) {
		this.initPostion = initPostion;
	}

	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	/**
	 * Needs tags to be non-null. It removes existing chips first, so calling it again discards any
	 * selections made by clicks.
	 */
	public void init() {
		if (this.getChildCount() > 0)
			this.removeAllViews();

		int size = tags.size();
		for (int i = 0; i < size; i++) {
			String tag = tags.get(i);
			View view_tag = createTagView(tag);
			FlowingTag ft = new FlowingTag();
			ft.setSelected(i == initPostion);
			ft.setTag(tag);
			ft.setPosition(i);
			view_tag.setTag(ft);
			dealTagState(i == initPostion, view_tag);
			view_tag.setOnClickListener(this);
			addView(view_tag);
		}
	}

	private View createTagView(String tag) {
		View view = inflate(getContext(), R.layout.item_flowing_tag, null);
		TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		tv_tag.setText(tag);
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int row = 0;
		int lengthX = 0;
		int lengthY = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// A spec value of 0 means UNSPECIFIED, so each chip reports its natural size
				// whatever the parent's size.
				child.measure(0, 0);
				int measuredWidth = child.getMeasuredWidth();
				int measuredHeight = child.getMeasuredHeight();
				lengthX += measuredWidth;
				// Height is the row count times the current chip's height, so rows assume equal
				// chip heights. Example: with width 300 and chips 120, 120 and 100 wide, the third
				// chip pushes lengthX to 340. It then starts row 1 with lengthX 100, and the total
				// height becomes two chip heights.
				lengthY = row * measuredHeight + measuredHeight;
				if (lengthX > width) {
					lengthX = measuredWidth;
					row++;
					lengthY = row * measuredHeight + measuredHeight;
				}
			}
		}
		setMeasuredDimension(width, lengthY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int row = 0;
		int childCount = getChildCount();
		int lengthX = 0;
		int lengthY = 0;
		int width = r - l;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int measuredWidth = child.getMeasuredWidth();
				int measuredHeight = child.getMeasuredHeight();
				lengthX += measuredWidth;
				lengthY = row * measuredHeight + measuredHeight;
				if (lengthX > width) {
					lengthX = measuredWidth;
					row++;
					lengthY = row * measuredHeight + measuredHeight;
				}
				// After any wrap, lengthX is the chip's right edge and lengthY its bottom edge, so
				// its left and top come from subtracting its measured size.
				child.layout(lengthX - measuredWidth, lengthY - measuredHeight, lengthX, lengthY);
				child.measure(measuredWidth, measuredHeight);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof FlowingTag) {
			FlowingTag ft = (FlowingTag) tag;
			// Clicks only select: tapping an already selected chip keeps it selected.
			ft.setSelected(true);
			dealTagState(true, v);
			if (isSingle) {
				if (ft.isSelected()) {
					int childCount = getChildCount();
					// Clears every other selected chip, so in single mode at most one chip stays
					// selected.
					for (int i = 0; i < childCount; i++) {
						View child = getChildAt(i);
						if (child.equals(v))
							continue;
						Object childTag = child.getTag();
						if (childTag instanceof FlowingTag) {
							FlowingTag cft = (FlowingTag) childTag;
							if (cft.isSelected()) {
								cft.setSelected(false);
								dealTagState(false, child);
							}
						}
					}
				}
			}
		}
	}

	private void dealTagState(boolean isSelected, View view) {
		TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		if (isSelected) {
			tv_tag.setBackgroundResource(R.drawable.corner_bule_bkg);
			tv_tag.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_tag.setBackgroundResource(R.drawable.corner_white_bkg);
			tv_tag.setTextColor(Color.parseColor("#4692f9"));
		}
	}

	/**
	 * Returns the selected holders in child order. The list is empty when nothing is selected or
	 * before setTags has run.
	 */
	public List<FlowingTag> getFlowingTag() {
		List<FlowingTag> fts = new ArrayList<>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			Object childTag = child.getTag();
			if (childTag instanceof FlowingTag) {
				FlowingTag ft = (FlowingTag) childTag;
				if (ft.isSelected())
					fts.add(ft);
			}
		}
		return fts;
	}

}
