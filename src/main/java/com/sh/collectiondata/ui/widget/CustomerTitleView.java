/*
 * A title bar that inflates widget_title_view_layout into itself. It passes clicks on its left
 * button to an optional listener, and makes the title visible whenever title text is set.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sh.paipai.R;

public class CustomerTitleView extends FrameLayout implements View.OnClickListener {

	private ImageButton mLeftBtn;
	private TextView mTitle;
	private ImageButton mRightBtn;
	
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	public interface OnLeftButtonClickListener{
		public void onLeftClick(View view);
	}

	public CustomerTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomerTitleView(Context context) {
		this(context, null);
	}

	public CustomerTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this FrameLayout makes the inflated views its children, so
		// this.findViewById can find them.
		inflater.inflate(R.layout.widget_title_view_layout, this, true);
		
		mLeftBtn = (ImageButton) this.findViewById(R.id.btn_left);
		mLeftBtn.setOnClickListener(this);
		
		mTitle = (TextView) this.findViewById(R.id.tv_title);
	}
	
	public void setTitle(String title){
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}
	
	/**
	 * id is a string resource id, not literal text.
	 */
	public void setTitle(int id){
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(id);
	}
	
	/**
	 * The value is in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
	 */
	public void setTextSize(float size){
		mTitle.setTextSize(size);
	}
	
	public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener){
		mOnLeftButtonClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only btn_left is registered with this view as its listener; a left-button tap does
		// nothing while no OnLeftButtonClickListener is set.
		switch(v.getId()){
			case R.id.btn_left:
				if(mOnLeftButtonClickListener != null){
					mOnLeftButtonClickListener.onLeftClick(v);
				}
				break;
		}
		
	}

}
