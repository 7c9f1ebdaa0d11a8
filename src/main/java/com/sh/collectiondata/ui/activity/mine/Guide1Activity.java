/*
 * Shows three full-screen guide images in a ViewPager with a row of white dots. A highlighted dot
 * slides along the row in step with the swipe offset. Dot positions are measured once after the
 * first layout and then used for every scroll update. On the last page the dots are hidden and a
 * start button appears. The button closes the guide, first opening StartFirstActivity when the
 * guide was reached from the usage-statement screen.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sh.collectiondata.ui.activity.StartFirstActivity;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍页面  1
 */
public class Guide1Activity extends Activity implements View.OnClickListener {

	/**
	 * 是否来自使用说明界面
	 */
	public static boolean isfrom_statement;

	/**
	 * Its length sets both the number of pages and the number of dots.
	 */
	private int[] images = new int[]{R.drawable.guide1_, R.drawable.guide2_, R.drawable.guide3_};

	private ViewPager viewPager;

	private List<ImageView> imageViews;

	private Button btn_startPage;

	private LinearLayout ll;


	private RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide1);
		Intent i = getIntent();
		// The flag is static, so when a later launch has no extras it keeps the value from an
		// earlier launch.
		if (i.getExtras() != null)
			isfrom_statement = i.getExtras().getBoolean("isfrom_statement");
		btn_startPage = (Button) findViewById(R.id.btn_startpage);
		btn_startPage.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageViews = new ArrayList<>();
		ll = (LinearLayout) findViewById(R.id.ll);
		rl = (RelativeLayout) findViewById(R.id.rl);

		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -1);

		for (int i1 = 0; i1 < images.length; i1++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);//按比例缩放并居中裁剪
			iv.setImageResource(images[i1]);
			iv.setLayoutParams(params1);
			imageViews.add(iv);
			ImageView point = new ImageView(this);
			point.setImageResource(R.drawable.dot_white);
			// Adds a 20-pixel left margin before every dot after the first.
			if (i1 > 0) {
				params.leftMargin = 20;
			}
			params.gravity = Gravity.CENTER;
			point.setLayoutParams(params);
			ll.addView(point);
		}
		// The highlighted dot lies over the row in rl and is moved only by changing its
		// leftMargin.
		red_Iv = new ImageView(this);
		//针对父布局的布局(因为它的父布局是相对布局)
		final RelativeLayout.LayoutParams biglayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		red_Iv.setImageResource(R.drawable.dot_white_oval);
		biglayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		red_Iv.setLayoutParams(biglayoutParams);
		rl.addView(red_Iv);
		//布局完成后获取小圆点的位置
		red_Iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Dot positions exist only after layout, so they are read here; dots at 100 and
				// 140 give initLeft 100 and left 40. At least two dots are needed.
				initLeft = ll.getChildAt(0).getLeft();
				left = ll.getChildAt(1).getLeft() - initLeft;
				biglayoutParams.leftMargin = initLeft;
				red_Iv.setLayoutParams(biglayoutParams);
				// The listener is removed after its first run, so later layouts do not reset the
				// highlight.
				red_Iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//随页面滑动移动高亮圆点
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) red_Iv.getLayoutParams();

				// arg0 is the current page and arg1 the swipe fraction; with initLeft 100 and left
				// 40, page 1 half-swiped gives 40*0.5 + 1*40 + 100 = 160.
				layoutParams.leftMargin = (int) (left * arg1 + arg0 * left) + initLeft;

				red_Iv.setLayoutParams(layoutParams);

			}

			@Override
			public void onPageSelected(int arg0) {
				// On the last index (2 for three images) the start button replaces the dot row.
				if (arg0 == images.length - 1) {
					btn_startPage.setVisibility(View.VISIBLE);
					rl.setVisibility(View.GONE);
				} else {
					btn_startPage.setVisibility(View.GONE);
					rl.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private ImageView red_Iv;
	/**
	 * Both values stay 0 until the first layout pass has measured the dots.
	 */
	private int initLeft;//第0个小圆点的距离
	private int left;//两个小圆点之间的距离

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_startpage:
				// StartFirstActivity opens only when the guide came from the statement screen;
				// otherwise finish simply returns to the previous screen.
				if (isfrom_statement) {
					Intent i = new Intent();
					i.setClass(v.getContext(), StartFirstActivity.class);
					startActivity(i);
				}
				finish();
				break;
		}
	}

	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt ImageView for each position; destroyItem removes it from the
			// container, so it is never added twice at once.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, so the object returned by instantiateItem is
			// compared directly with the view.
			return view == object;
		}
	}
}
