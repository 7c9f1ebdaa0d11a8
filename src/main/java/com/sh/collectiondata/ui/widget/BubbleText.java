/*
 * A TextView that paints over its normal rendering: a white rounded bubble in the top
 * seven-eighths, its text again in a fixed blue at 9sp centred in the bubble, and a white downward
 * triangle in the bottom eighth as the tail.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;

/**
 * 带气泡背景的文本
 */
public class BubbleText extends TextView {
    public BubbleText(Context context) {
        super(context);
    }

    public BubbleText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the TextView's own paint, so the colour, alignment and size set here stay on it
        // after onDraw returns.
        Paint p=getPaint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        // The bubble covers the top 7/8. With a height of 80, the bubble spans 0 to 70 and the
        // tail 70 to 80.
        RectF rect=new RectF(0,0,getWidth(),getHeight()*7/8);
        canvas.drawRoundRect(rect,5,5,p);

        p.setColor(Color.parseColor("#4592f9"));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(PublicUtil.sp2px(getContext(),9));
        Paint.FontMetrics fm = p.getFontMetrics();
        float singleTextHeight=fm.bottom-fm.top;
        // Centres the text in the full height, then lifts it by height/16, which is the gap
        // between the view's centre (8/16) and the bubble's centre (7/16).
        float y=getHeight()-(getHeight()-singleTextHeight)/2-fm.bottom-getHeight()/16;
        canvas.drawText(getText().toString(),getWidth()/2,y,p);
        Path path=new Path();
        // The tail is a triangle 20px wide sitting on the bubble's bottom edge, with its point at
        // the bottom centre of the view.
        path.moveTo(getWidth()/2-10,getHeight()*7/8);
        path.lineTo(getWidth()/2,getHeight());
        path.lineTo(getWidth()/2+10,getHeight()*7/8);
        path.close();
        p.setColor(Color.WHITE);
        canvas.drawPath(path,p);
    }
}
