/*
 * A screen-wide progress bar with a percentage label that follows the bar's end. setProgress turns
 * a percentage into a pixel width of the screen, animates the bar's width from its last target,
 * and animates the label's left margin so the label sits centred on the bar's end while staying
 * inside the screen edges. The previous targets are kept in fields, so each call animates from
 * where the last one ended. The inner animation changes layout params on every frame rather than
 * applying a drawing transform.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.paipai.R;

public class BubbleProgressBar extends LinearLayout{
    private TextView tv_progress;
    private View v_progress;
    private int progress;
    /**
     * Display width in pixels, read once in init; both the inflated layout and the progress
     * calculation use it as the full width.
     */
    private int width_screnn;
    /**
     * Bar width set as the target by the last setProgress call and used as the next animation's
     * start; it is 0 before the first call.
     */
    private int pre_width_progress;
    /**
     * Label left margin set as the target by the last setProgress call.
     */
    private int pre_width_tv;
    public BubbleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BubbleProgressBar(Context context) {
        super(context);
        init();
    }
    private void init(){
        // The layout is inflated without a parent, so its LayoutParams exist only after addView;
        // the width override below must come after that call.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bubble_progress_bar, null);
        tv_progress= (TextView) view.findViewById(R.id.tv_progress);
        v_progress=view.findViewById(R.id.v_progress);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size=new Point();
        wm.getDefaultDisplay().getSize(size);
        width_screnn=size.x;
        addView(view);
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        layoutParams.width=width_screnn;
        view.setLayoutParams(layoutParams);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // For example, with a screen 1080 wide and progress 40, the bar width is 432px.
        int targetWidth_Progress=(int)(width_screnn*(1.0f*progress/100));
        // 30ms per percent, clamped to 1000–2000ms: 40% gives 1200ms, 10% is raised to 1000ms, and
        // 90% is capped at 2000ms.
        int duration=progress*30;
        if(duration>2000){
            duration=2000;
        }
        if(duration<1000){
            duration=1000;
        }
       MyHorizontalAnimation animation_progress=new MyHorizontalAnimation(v_progress,pre_width_progress,targetWidth_Progress,
                duration,false);
        v_progress.startAnimation(animation_progress);
        pre_width_progress=targetWidth_Progress;
        tv_progress.setText(progress+"%");
        // A measure with spec value 0 (UNSPECIFIED) gives the label's natural width for the new
        // text before it is positioned.
        tv_progress.measure(0,0);
        int targetWidth_TV=targetWidth_Progress;
        // The label is pinned 5dp from the left near the start, pinned so its right edge is 5dp
        // from the screen edge near the end, and otherwise centred on the bar's end. For example,
        // with a screen of 1080, a label of 90 and 5dp = 15, the limit is 975, so a bar of 432
        // gives a margin of 387.
        if(targetWidth_Progress<PublicUtil.dip2px(getContext(),5)){
            targetWidth_TV=PublicUtil.dip2px(getContext(),5);
        }else if(targetWidth_Progress>width_screnn-(tv_progress.getMeasuredWidth()+PublicUtil.dip2px(getContext(),5))) {
            targetWidth_TV = width_screnn - (tv_progress.getMeasuredWidth() + PublicUtil.dip2px(getContext(),5));
        }else{
            targetWidth_TV = targetWidth_Progress - tv_progress.getMeasuredWidth()/2;
        }
        int startLeft_TV=pre_width_tv;
        // The first call starts from 0, so the start is raised to the same 5dp floor that the
        // targets use.
        if(pre_width_tv<PublicUtil.dip2px(getContext(),5)){
            startLeft_TV=PublicUtil.dip2px(getContext(),5);
        }
       MyHorizontalAnimation animation_tv=new MyHorizontalAnimation(tv_progress,startLeft_TV,targetWidth_TV,
                duration,true);
        tv_progress.startAnimation(animation_tv);
        pre_width_tv=targetWidth_TV;
    }
    /**
     * Tweens either a view's left margin or its width with deceleration by writing layout params
     * on each frame, so the parent lays the view out again. The cast requires the view's parent to
     * give it LinearLayout params.
     */
    private class MyHorizontalAnimation extends Animation{
        private View view;
        private int startX;
        private int endX;
        private DecelerateInterpolator interpolatorDece;
        private int delta;
        private boolean margin;
        public MyHorizontalAnimation(View v, int fromX, int toX,int time,boolean isMargin) {
            view=v;
            startX = fromX;
            endX = toX;
            margin=isMargin;
            delta=toX-fromX;
            setDuration(time);
            // Applies the start value at construction, so the view is already at its start
            // position before the animation runs.
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if(isMargin){
                params.leftMargin=startX;
            }else {
                params.width=startX;
            }
            view.setLayoutParams(params);
            view.requestLayout();
            interpolatorDece=new DecelerateInterpolator();


        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The private DecelerateInterpolator is applied on top of the time value that the
            // Animation framework passes in.
            float implateValue= interpolatorDece.getInterpolation(interpolatedTime);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if(margin){
                params.leftMargin=startX+(int )(delta*implateValue);
            }else {
                params.width=startX+(int )(delta*implateValue);
            }
            view.setLayoutParams(params);
            view.requestLayout();
            super.applyTransformation(implateValue, t);
        }
    }

}
