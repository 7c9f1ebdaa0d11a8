/*
 * Wraps a ScrollOverListView, adds a "load more" footer and handles the list's scroll-over and
 * touch callbacks. Loading more starts from a footer tap, or from a pull-up at the bottom when
 * auto-fetch is on and the items overflow the screen. It sets mIsFetchMoreing, shows the spinner
 * and calls onMore, and the caller ends it with notifyDidMore. Refresh starts on touch-up when the
 * list's static canRefleash flag is set, and the caller ends it with RefreshComplete.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.paipai.R;

/**
 * 支持下拉刷新和上拉加载更多的列表容器。
 */
public class PullEffectView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	/**
	 * This distance is compared with raw screen pixels, not dp.
	 */
	private static final int START_PULL_DEVIATION = 50;
	private static final int WHAT_DID_REFRESH = 3;

	private static final int WHAT_DID_MORE = 5;

	private float mMotionDownLastY;
	private boolean mIsPullUpDone;

	private ScrollOverListView mListView;
	private RelativeLayout mFooterView;

	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;

	private OnPullDownListener mOnPullDownListener;

	//是否是对待自动加载状态
	private boolean mEnableAutoFetchMore;

	private boolean mIsFetchMoreing;
	

	
	/**
	 * Both completion calls go through this handler, so the list and footer are updated from the
	 * handler's thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_REFRESH:
					mListView.onRefreshComplete();
					break;

				case WHAT_DID_MORE:
					// Clearing this flag allows the next footer tap or pull-up to call onMore.
					mIsFetchMoreing = false;
					mFooterTextView.setText(R.string.load_more);
					mFooterLoadingView.setVisibility(View.GONE);
					break;
			}
		}
	};

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void RefreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void RefreshHeight() {
		mListView.refreshHeight();
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		mOnPullDownListener = onPullDownListener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * When enabled, currentPage is passed to the list's setBottomPosition. When disabled, the
	 * footer goes back to its idle text with the spinner hidden.
	 */
	public void enableAutoFetchMore(boolean enable, int currentPage) {
		if (enable) {
			mListView.setBottomPosition(currentPage);
		} else {
			mFooterTextView.setText(R.string.load_more);
			mFooterLoadingView.setVisibility(View.GONE);
		}
		mEnableAutoFetchMore = enable;
	}

	public PullEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public PullEffectView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		mListView = new ScrollOverListView(context);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setFastScrollEnabled(true);
		mListView.setDivider(null);
		mListView.setOnScrollOverListener(this);
		//滚动时不使用缓存背景色
		mListView.setCacheColorHint(0);

		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		
		mFooterLoadingView.setVisibility(View.GONE);
		// The flag check ignores taps while a load is still pending.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					mFooterTextView.setText(R.string.loading);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		
		addView(mListView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Until setOnPullDownListener is called, callbacks go to this empty listener.
		mOnPullDownListener = new OnPullDownListener() {
			@Override
			public void onRefresh() {
			}
			@Override
			public void onMore() {
			}
		};
		
		mListView.addFooterView(mFooterView);
	}

	/**
	 * 判断当前条目是否填满屏幕
	 */
	private boolean isFillScreenItem(){
		int firstVisiblePosition = mListView.getFirstVisiblePosition();

		// The footer is subtracted so only data rows are counted.
		int lastVisiblePosition = mListView.getLastVisiblePosition()
				- mListView.getFooterViewsCount();

		int displayItemSize = lastVisiblePosition - firstVisiblePosition + 1;

		// Example: 20 rows plus a footer, with rows 0 to 9 visible, gives 10 < 20, so true. With 5
		// rows all visible and the footer at index 5, it gives 5 < 5, so false.
		if (displayItemSize < mListView.getCount() - mListView.getFooterViewsCount()){
			return true;
		}
		return false;
	}

	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		// Returns true only when it actually starts a load.
		if (mEnableAutoFetchMore && !mIsFetchMoreing) {
			//取决于当前条目是否填满屏幕，填满屏幕就是用自动加载否则不需要
			if(isFillScreenItem()){
				mIsFetchMoreing = true;
				mFooterTextView.setText(R.string.loading);
				mFooterLoadingView.setVisibility(View.VISIBLE);
				mOnPullDownListener.onMore();
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {

		if (mIsPullUpDone) {
			return true;
		}

		// Moves within 50 px of the down point return true; larger moves return false.
		if ((int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// The flag is static and cleared before onRefresh, so one release fires at most one
		// refresh.
		if(ScrollOverListView.canRefleash){
			ScrollOverListView.canRefleash = false;
			mOnPullDownListener.onRefresh();
		}
		return false;
	}
	
	// touch up是否可下拉
	public void setHideHeader() {
		mListView.showRefresh=false;
	}

	public void setShowHeader() {
		mListView.showRefresh=true;
	}
	
	public void setHideFooter() {

		// The footer is removed only if the list has one. Auto-fetch is turned off below so
		// pull-ups stop loading.
		if(mListView != null && mListView.getFooterViewsCount()>0 && mFooterView != null)
		{
			try { 
				mListView.removeFooterView(mFooterView);
			}catch (Exception e) { 
				e.printStackTrace(); 
			}
		}
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		enableAutoFetchMore(false, 1);   //上拉加载不能用
	}

	public void setShowFooter() {
		// The footer is re-added only when none is attached, which avoids adding it twice.
		if(mListView.getFooterViewsCount()==0)
		{
			mListView.addFooterView(mFooterView);
		}

		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);

		enableAutoFetchMore(true, 1);   //启用上拉加载
	}

	public interface OnPullDownListener {
		/**
		 * 刷新列表时调用
		 */
		public void onRefresh();

		/**
		 * 滑动到最后时调用
		 */
		public void onMore();
	}
}
