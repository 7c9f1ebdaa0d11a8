/*
 * A ScrollView that moves an external view (set with setHideView) by each scroll delta. Scrolling
 * down pushes the view below this view's bottom edge, scrolling up brings it back, and it is
 * forced into view as the content nears its end. It also switches an ImageView between its initial
 * drawable with no background near the top and a rounded background, plus an optional other image,
 * once scrolled. screen_height is this view's own height, captured on the first scroll that has a
 * hide view set.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sh.paipai.R;

public class BusTaskScrollView extends ScrollView {
    private View hideView;
    ImageView imageView;
    private Drawable initDrawable;
    private int ivInState;
    /**
     * Cached only while it is 0, so later size changes of this view are not picked up.
     */
    private int screen_height;
    boolean isIntercept = false;
    ScrollViewTouchCallBack touchListerner;

    public BusTaskScrollView(Context context) {
        super(context);
    }

    public BusTaskScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusTaskScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHideView(View hideView) {
        this.hideView = hideView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (hideView != null) {
            if (screen_height == 0) {
                screen_height = getHeight();
            }
            if (t > 0) {//已离开顶部
                // When the moved view's bottom would land at or above the bottom edge (scrolling
                // up), it is snapped so its bottom sits exactly on that edge, fully shown.
                if (hideView.getY() + hideView.getHeight() + (t - oldt) <= screen_height) {//预期值小于了屏幕底部
                    hideView.setY(screen_height - hideView.getHeight());
                } else {//预期值不小于屏幕底部
                    int heightTop = getChildAt(0).getHeight();
                    //剩余可滚动距离
                    int overHeight = heightTop - getScrollY() - screen_height;
                    if (overHeight <= hideView.getHeight()) {   //如果剩余距离不超过组件高度
                        if (hideView.getY() + hideView.getHeight() == screen_height) {//如果组件已完全显示
                            return;
                        }
                        if (overHeight <= 0) {//如果是最底部
                            hideView.setY(screen_height - hideView.getHeight());
                        } else {//否则处于临界状态
                            // Within the last stretch the view moves against the scroll: scrolling
                            // down by 20px raises it by 20px and reveals it.
                            hideView.setY(hideView.getY() - (t - oldt));//逆推回去
                        }
                    } else {
                        //普通状态
                        if (hideView.getY() + (t - oldt) >= screen_height) {//如果预期位置超出屏幕底部
                            hideView.setY(screen_height);
                        } else {
                            hideView.setY(hideView.getY() + (t - oldt));
                        }
                    }
                }
                hideView.requestLayout();
            }
        }
        if (imageView == null) {
            return;
        }
        // Within the first 3px of scroll the image shows its initial drawable with no background.
        // Past that, the null-background check applies the rounded background only once instead of
        // on every scroll event.
        if(t<3) {

            imageView.setBackgroundDrawable(null);
            imageView.setImageDrawable(initDrawable);
        }else if(imageView.getBackground()==null){
            imageView.setBackgroundResource(R.drawable.iv_back_bg_round);
            if (ivInState != 0) {
                imageView.setImageResource(ivInState);
            }
        }

    }

    /**
     * stateIn is a drawable resource id shown once the view is scrolled; 0 keeps the current
     * image. The current drawable is captured to restore near the top, so the image must be set
     * before this call.
     */
    public void setImageView(ImageView view, int stateIn) {
        imageView = view;
        ivInState = stateIn;
        initDrawable=view.getDrawable();
    }

    public boolean isIntercept() {
        return isIntercept;
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }
    public void setTouchListerner(ScrollViewTouchCallBack listerner){
        this.touchListerner=listerner;
    }
    public interface TouchInterceptListener{
        public void setChanged(boolean intercept);
    }
    public interface ScrollViewTouchCallBack{
        public void touchCallBack();
    }

}
