/*
 * An animated horizontal progress bar. setTotalAndProgress measures the outer track, converts a
 * percentage of its width to pixels, and animates the inner bar's width from 0 to that value over
 * 1500 ms. Widths of 13 dp or less are not animated, so the inner bar keeps its current width.
 * setTotalWidth fixes the track width that the next measurement reads.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

public class CustomProgressBar extends LinearLayout {
	private LayoutInflater inflater;
	private MyHorizontalAnimation	animation;

	private View parent;
	private RelativeLayout totalRL;
	private RelativeLayout progressRL;
	
	/**
	 * Pixel threshold, set in init from 13 dp by dip2px. A computed bar width at or below it skips
	 * the animation.
	 */
	private int min_progress = 0;
	public CustomProgressBar(Context context) {
		super(context);
		init(context);
	}
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parent = inflater.inflate(R.layout.custom_progress_bar, null);
		
		totalRL = (RelativeLayout) parent.findViewById(R.id.custom_progress_bar_total_RL);
		progressRL = (RelativeLayout) parent.findViewById(R.id.custom_progress_bar_progress_RL);
		this.addView(parent);
		min_progress = PublicUtil.dip2px(context, 13);
	}
	
	/**
	 * Width is in pixels; the cast assumes totalRL sits directly in a LinearLayout in
	 * custom_progress_bar.
	 */
	public void setTotalWidth(int width){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) totalRL.getLayoutParams();
		lp.width = width;
		totalRL.setLayoutParams(lp);
	}
	
	/**
	 * progress is a percentage and is not clamped. Integer math multiplies before dividing: a 400
	 * px track at 37 gives 14800 / 100 = 148 px. If 13 dp comes to 26 px, progress 5 on 400 px
	 * gives 20 px and nothing animates.
	 */
	public void setTotalAndProgress(int progress){
		measureView(totalRL);
		int totalwidth = totalRL.getMeasuredWidth();
		int progresswidth = totalwidth * progress / 100;
		if(progresswidth > min_progress){
			animation = new MyHorizontalAnimation(progressRL,0,progresswidth,1500);
			// The animation runs on this view but changes progressRL's layout width in
			// applyTransformation rather than using the transformation matrix.
			this.startAnimation(animation);
		}
	}
	 /**
     * 测量View，没有LayoutParams的View按match_parent/wrap_content测量
     *
     * @param view 被测量的View
     */
    private void measureView(View view) {
        // Measures outside a real layout pass. A null LayoutParams is treated as match width and
        // wrap height.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0 (size 0, UNSPECIFIED), an exact p.width gives an EXACTLY spec of
        // that size. Match or wrap widths give an unspecified spec, so the measured width then
        // comes from the content.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int height;
        // Only a positive fixed height is passed as EXACTLY; match or wrap heights are measured
        // unconstrained.
        if (lpHeight > 0) {
        	height = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
        	height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }
    
    
    
    
    /**
     * 这是一个进度条特效动画
     *
     */
    private class MyHorizontalAnimation extends Animation {
            private View view;
            //动画起始坐标值
            private int startX;
            //动画终点坐标值
            private int endX;
            //总距离（后面将根据它来达到减速运动）
            private int delta;
            
            private DecelerateInterpolator interpolatorDece ;
            
            private OvershootInterpolator interpolatorOver;
    
            /**
             * 从startX到endX改变view的宽度
             */
            public MyHorizontalAnimation(View view,int startX,int endX,int duration) {
                    this.view = view;
                    this.startX = startX;
                    this.endX = endX;
                    delta = endX-startX;
                    this.setDuration(duration);
                    // Sets the target's width to startX as soon as the animation is built, so the
                    // bar drops to 0 here even before the first frame.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.width = startX;
                    view.setLayoutParams(lp);
                    view.requestLayout();
                    interpolatorOver = new OvershootInterpolator();
                    interpolatorDece = new DecelerateInterpolator();
            }
    
            @Override
            protected void applyTransformation(float interpolatedTime,Transformation t) {
            	// The overshoot output rises past 1 before ending at 1. Decelerate maps values
            	// above 1 back below 1 (1.1 gives 1 - 0.01 = 0.99), so the width reaches endX,
            	// dips just under it, and settles at endX when the fraction reaches 1.
            	interpolatedTime = interpolatorOver.getInterpolation(interpolatedTime);
		        interpolatedTime = interpolatorDece.getInterpolation(interpolatedTime);
		        
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // For example, startX 0, delta 200 and an interpolated 0.5 give a width of 100
                    // px.
                    lp.width = startX + (int) (delta*interpolatedTime);
                    view.setLayoutParams(lp);
                    view.requestLayout();
                    super.applyTransformation(interpolatedTime, t);
            }
    }
}
