/*
 * A download status control for a resource package. setProgress maps one int code to a display
 * state by switching the visibility of four views, showing either a text label or a percentage
 * bar. In the bar states notifayProgress sets the bar's width to the progress share of a fixed 80
 * dp width and centers the face text within that width.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

/**
 * 进度条下载的自定义for基础资源包下载
 *
 */
public class DownLoadProgressBar extends FrameLayout {
	private View parent;
	private TextView tv_progress_back;
	private TextView tv_progress_face;
	private TextView tv_download;
	private TextView tv_downloaded;

	/**
	 * Starts at -1, the download code, but init does not apply it, so the layout's own state shows
	 * until setProgress is first called.
	 */
	private int progress = -1;
	private RelativeLayout rl_loading_bkg;
	private int view_width;
	private int left_margin;

	public DownLoadProgressBar(Context context) {
		super(context);
		init();
	}

	public DownLoadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DownLoadProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		parent = inflate(getContext(), R.layout.v_download_progressbar, null);
		tv_progress_back = (TextView) parent.findViewById(R.id.tv_progress_back);
		tv_progress_face = (TextView) parent.findViewById(R.id.tv_progress_face);
		rl_loading_bkg = (RelativeLayout) parent.findViewById(R.id.rl_loading_bkg);
		tv_download = (TextView) parent.findViewById(R.id.tv_download);
		tv_downloaded = (TextView) parent.findViewById(R.id.tv_downloaded);

		addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		measure(0, 0);
		// The bar's full width is fixed at 80 dp converted to pixels and is not taken from the
		// view's measured size; notifayProgress scales against it.
		view_width = PublicUtil.dip2px(getContext(), 80);

	}

	/**
	 * 设置进度，并根据进度更改样式，只限于下载，解压使用
	 * 
	 * @param progress
	 *            大于等于0为进度，100为已下载，
	 *            -1为下载，-2为解压中，-3为暂停，-4为等待，-5为异常，-6为更新
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		switch (progress) {
		case -6:// 更新
			rl_loading_bkg.setVisibility(View.GONE);
			tv_progress_back.setVisibility(View.GONE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.VISIBLE);
			tv_download.setText("更新");
			break;
		// The error, wait and pause states set this.progress to 0 before notifayProgress, so the
		// bar has zero width while both labels show the state text.
		case -5:// 异常
			rl_loading_bkg.setVisibility(View.VISIBLE);
			tv_progress_back.setVisibility(View.VISIBLE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_progress_back.setText("异常");
			tv_progress_face.setText("异常");
			this.progress = 0;
			notifayProgress();
			return;
		case -4:// 等待
			rl_loading_bkg.setVisibility(View.VISIBLE);
			tv_progress_back.setVisibility(View.VISIBLE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_progress_back.setText("请等待");
			tv_progress_face.setText("请等待");
			this.progress = 0;
			notifayProgress();
			break;
		case -3:// 暂停
			rl_loading_bkg.setVisibility(View.VISIBLE);
			tv_progress_back.setVisibility(View.VISIBLE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_progress_back.setText("暂停");
			tv_progress_face.setText("暂停");
			this.progress = 0;
			notifayProgress();
			break;
		case -2:// 解压,关闭所有为了遮盖背后的flag
			rl_loading_bkg.setVisibility(View.GONE);
			tv_progress_back.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_downloaded.setVisibility(View.VISIBLE);
			tv_downloaded.setText("解压中");
			break;
		case -1:// 下载
			rl_loading_bkg.setVisibility(View.GONE);
			tv_progress_back.setVisibility(View.GONE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.VISIBLE);
			tv_download.setText("下载");
			break;
		// Shows "0%" with a zero-width bar, the same drawing as the default branch.
		case 0: // 进度条
			rl_loading_bkg.setVisibility(View.VISIBLE);
			tv_progress_back.setVisibility(View.VISIBLE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_progress_back.setText(progress + "%");
			tv_progress_face.setText(progress + "%");
			notifayProgress();
			break;
		// Values above 100 or below -6 fall through to default and draw a percentage bar; 150, for
		// example, gives a bar 1.5 times view_width.
		case 100: // 已下载
			rl_loading_bkg.setVisibility(View.GONE);
			tv_progress_back.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_downloaded.setVisibility(View.VISIBLE);
			tv_downloaded.setText("已下载");

			break;
		// For example, 40 shows "40%" and sets the bar to 0.4 of view_width.
		default:
			rl_loading_bkg.setVisibility(View.VISIBLE);
			tv_progress_back.setVisibility(View.VISIBLE);
			tv_downloaded.setVisibility(View.GONE);
			tv_download.setVisibility(View.GONE);
			tv_progress_back.setText(progress + "%");
			tv_progress_face.setText(progress + "%");
			notifayProgress();
			break;
		}
	}
	
	/**
	 * 根据进度更新进度条宽度和文字位置
	 */
	private void notifayProgress(){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rl_loading_bkg.getLayoutParams();// 设置宽度为新百分比进度
		// Dividing by a float avoids integer truncation. With view_width 160 px, progress 40 gives
		// 0.4 × 160 = 64 px, whereas 40 / 100 in integers would give 0.
		lp.width = (int) (progress/100f*view_width); 
		rl_loading_bkg.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tv_progress_face.getLayoutParams();//设置tv_progress_face到底层的底部中间位置
		// measure(0, 0) uses unspecified specs, giving the text's natural width so it can be
		// centered. For example, view_width 160 and text 40 px wide give a left margin of 80 - 20
		// = 60.
		tv_progress_face.measure(0, 0);
		left_margin = (int) (view_width/2f-tv_progress_face.getMeasuredWidth()/2f);
		lp2.leftMargin = left_margin;
		tv_progress_face.setLayoutParams(lp2);
	}

}
