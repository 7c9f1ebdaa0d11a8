/*
 * Inflates layout_title into this RelativeLayout at full size and gives its back and home buttons
 * a fixed size of 42 and 62. setImageParams can later resize both buttons to the pixel size of a
 * drawable. setTitle writes into the layout's title text.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

public class TitleView extends RelativeLayout {
	private Context mContext = null;
	private View mChildView = null;
	
	public TitleView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		// Inflated with a null parent and then added with explicit MATCH_PARENT sizes, so the
		// child fills this view.
		mChildView = LayoutInflater.from(mContext).inflate(R.layout.layout_title, null);
		addView(mChildView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		PublicUtil.adjustRelativeParams(mChildView.findViewById(R.id.button_title_back), 42, 62);
		PublicUtil.adjustRelativeParams(mChildView.findViewById(R.id.button_title_home), 42, 62);
	}
	
	/**
	 * id must name a decodable bitmap, otherwise decodeResource returns null and getWidth throws.
	 * Height and width are passed in the same order as the 42, 62 used in init.
	 */
	public void setImageParams(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		int nWidth = bitmap.getWidth();
		int nHeight = bitmap.getHeight();
		PublicUtil.adjustRelativeParams(mChildView.findViewById(R.id.button_title_back), nHeight, nWidth);
		PublicUtil.adjustRelativeParams(mChildView.findViewById(R.id.button_title_home), nHeight, nWidth);
	}
	
	public View getChild() {
		return mChildView;
	}
	
	public void setTitle(String str) {
		if (mChildView != null) {
			// The title TextView is looked up again on each call rather than cached.
			TextView textView = (TextView) mChildView.findViewById(R.id.textview_title_show);
			textView.setText(str);
		}
	}
}
