/*
 * Shows a message banner that expands sideways when a title arrives, then fades in a close button.
 * Tapping close stores the message id, fades the button out and collapses the banner. Call
 * init(int) before any title is shown, because it builds the animations from the banner width.
 * After that, setMessageTitle or the deferred handler message reaches changeMessageTitle, which
 * starts the expand animation; animationListener then chains each next step. The animating flag is
 * set when the expand or fade-out starts and cleared after the fade-in or the collapse; while it
 * is set, close taps are ignored and new titles wait.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.paipai.R;

/**
 * 消息提示界面。
 * 有新消息时横向展开消息框，展开后显示关闭按钮；
 * 点击“x”号后关闭按钮渐隐，消息框横向收起。
 */
public class MessageView extends FrameLayout implements View.OnClickListener {
    private RelativeLayout rl_message;
    private ImageView iv_message;
    private ImageView iv_red;
    private ImageView iv_close;
    private TextView tv_message_title;
    /**
     * Used as the expanded width of rl_message; for example, with max_width 720 and margins of 16
     * each it is 688.
     */
    private int content_width;// 消息提示View除去左右边界的宽度

    private View parent;

    private HorizontalExpandAnimation horizontalExpandAnimation;
    private HorizontalExpandAnimation horizontalCloseAnimation;

    private AlphaAnimation alphaSmallAnimation;
    private AlphaAnimation alphaBigAnimation;

    /**
     * The "message_id" key holds the id of the last message the user tapped or closed;
     * changeMessageTitle compares against it.
     */
    private SharedPreferences sp;//保存本地消息编号

    private  MessageHiddenListener messageHiddenListener;

    public void setMessageHiddenListener(MessageHiddenListener messageHiddenListener) {
        this.messageHiddenListener = messageHiddenListener;
    }

    public interface MessageHiddenListener{
        void messageShow();//消息展示
        void messageHidden();//消息框隐藏
    }

    public void setMessageClickListener(MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    public interface MessageClickListener{
        void clickMessageBox();//点击消息框事件
    }

    private MessageClickListener messageClickListener;

    public MessageView(Context context) {
        super(context);
        init();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // The layout is inflated without a root and then added with full width and wrap-content
        // height.
        parent = inflate(getContext(), R.layout.v_message,null);
        rl_message = (RelativeLayout)parent.findViewById(R.id.rl_message);
        iv_message = (ImageView)parent.findViewById(R.id.iv_message);
        iv_red = (ImageView) parent.findViewById(R.id.iv_red);
        tv_message_title = (TextView)parent.findViewById(R.id.tv_message_title);
        iv_close = (ImageView)parent.findViewById(R.id.iv_close);
        addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv_close.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        sp = getContext().getSharedPreferences("message_setting",Context.MODE_PRIVATE);
        // The banner starts GONE, so the first title can pass the GONE check in changeMessageTitle
        // and expand.
        rl_message.setVisibility(View.GONE);
    }

    /**
     * 根据最大可展示宽度初始化动画
     * @param max_width 最大可展示宽度
     */
    public void init(int max_width){
        // The margins are subtracted so the expanded banner fits inside max_width.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rl_message.getLayoutParams();//消息提示View除去左右边界的宽度
        content_width = max_width - param.leftMargin - param.rightMargin;
        // The animations built here are the ones changeMessageTitle and the listener start, so
        // this must run before the first title arrives.
        initAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // This guard stops a second fade-out or collapse from overlapping the one already
                // running.
                if(animating)return;//正在动画，不允许再点击
                SharedPreferences.Editor editor = sp.edit();
                // Once this id is stored, a later title with the same id updates the text but does
                // not expand the banner again.
                editor.putInt("message_id", message_id);//保存已点击的消息id。
                editor.apply();
                iv_close.clearAnimation();//close按钮做动画
                // When this fade-out ends, animationListener starts the collapse.
                iv_close.startAnimation(alphaSmallAnimation);
                break;
            case R.id.iv_message:
            case R.id.tv_message_title:
            case R.id.rl_message:
                editor = sp.edit();
                editor.putInt("message_id", message_id);//保存已点击的消息id。
                editor.apply();
                // Banner taps also store the id, then pass the event to the click listener; the
                // banner stays open.
                clickMessageBox();
                break;
        }
    }

    private final int WAIT_CHANGE_CONTENT = 111112;
    /**
     * This handler runs on the main looper and only applies titles that were deferred while an
     * animation was running.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WAIT_CHANGE_CONTENT){
                changeMessageTitle(msg.obj.toString(),msg.arg1);
            }
        }
    };

    /**
     * 设置通知文字
     * 正在动画时延时发送。
     * @param title 通知内容
     * @param message_id 消息id
     */
    public void setMessageTitle(String title, int message_id) {
        if(!animating){
            changeMessageTitle(title, message_id);
        }else {
            // Any title still waiting is dropped, so only the latest pending one is applied.
            handler.removeMessages(WAIT_CHANGE_CONTENT);
            Message message = Message.obtain();
            message.what = WAIT_CHANGE_CONTENT;
            message.obj = title;
            message.arg1 = message_id;
            // After 5 seconds the title is applied whatever the animating state is then.
            handler.sendMessageDelayed(message, 5000);//延迟发送，保证动画不被打断
        }
    }

    public void setHaveNewMessage(boolean hasNewMessage){//是否有新消息
        iv_red.setVisibility(hasNewMessage?VISIBLE:GONE);

        if(!hasNewMessage){
            // The banner is hidden at once, with no collapse animation and no messageHidden
            // callback.
            rl_message.setVisibility(View.GONE);
        }
    }

    /**
     * The field is -1 until the first title arrives. With nothing saved, getInt also returns -1,
     * so any other id expands.
     */
    private int message_id = -1;

    /**
     * 改变通知文字，可展开
     * @param title 内容
     */
    private void changeMessageTitle(String title, int message_id) {
        this.message_id = message_id;
        tv_message_title.setText(title);

        // Example: the user closed message 7. A new title with id 7 only changes the text, while
        // id 8 expands the banner if it is gone. A visible banner just gets its text replaced.
        if (rl_message.getVisibility() == View.GONE && sp.getInt("message_id", -1) != message_id) {
            rl_message.setVisibility(View.VISIBLE);
            rl_message.startAnimation(horizontalExpandAnimation);//用户已经点击了这个id的消息，新消息id相同则不弹出
        }
        // The red dot is shown even when the banner stays hidden.
        iv_red.setVisibility(View.VISIBLE);
    }

    private void clickMessageBox() {
        if(messageClickListener!=null)
            messageClickListener.clickMessageBox();

    }

    private boolean animating;//正在进行动画
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Each branch matches one of the four instances built in initAnimation.
            if(animation.equals(horizontalExpandAnimation)){
                animating = true;
                if(messageHiddenListener!=null)
                    messageHiddenListener.messageShow();//屏幕上展示通知信息

            }else if(animation.equals(alphaSmallAnimation)){
                // Setting the flag at the start of the fade-out blocks a second close tap for the
                // whole fade and collapse.
                animating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animation.equals(alphaSmallAnimation)){//关闭按钮渐隐结束后收起消息框
                rl_message.clearAnimation();
                rl_message.startAnimation(horizontalCloseAnimation);
            }else if(animation.equals(horizontalExpandAnimation)){//展开后才显示关闭按钮
                iv_close.setVisibility(View.VISIBLE);
                iv_close.clearAnimation();//close按钮做动画
                iv_close.startAnimation(alphaBigAnimation);
            }else if(animation.equals(horizontalCloseAnimation)){//收起后隐藏close按钮
                iv_close.setVisibility(View.INVISIBLE);
                // Setting GONE here lets the next changeMessageTitle expand the banner again.
                rl_message.setVisibility(View.GONE);
                animating = false;
                if(messageHiddenListener!=null)
                    messageHiddenListener.messageHidden();
            }else if(animation.equals(alphaBigAnimation)){//完全展开后文字开始滚动
                animating = false;
                tv_message_title.setSelected(true);//开始文字滚动
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void initAnimation(){//申请动画所需资源
        alphaSmallAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaSmallAnimation.setDuration(300);
        // fillAfter keeps the close button transparent until the next expand fades it back in.
        alphaSmallAnimation.setFillAfter(true);
        alphaSmallAnimation.setAnimationListener(animationListener);

        alphaBigAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaBigAnimation.setDuration(300);
        alphaBigAnimation.setFillAfter(true);
        alphaBigAnimation.setAnimationListener(animationListener);

        // Each HorizontalExpandAnimation constructor writes its start width onto rl_message.
        // Because the expand animation is built last, the banner is left at width 0, ready to
        // expand.
        horizontalCloseAnimation = new HorizontalExpandAnimation(rl_message, content_width, 0, 700, false);
        horizontalCloseAnimation.setAnimationListener(animationListener);

        horizontalExpandAnimation = new HorizontalExpandAnimation(rl_message, 0, content_width, 700, false);
        horizontalExpandAnimation.setAnimationListener(animationListener);
    }

    /**
     * 横向展开、收缩动画
     */
    private class HorizontalExpandAnimation extends Animation {

        private View view;
        private int startX, delta;
        private DecelerateInterpolator interpolatorDece;
        /**
         * In this class both instances pass false, so only the width is animated.
         */
        private boolean margin;//左边margin还是宽度width

        /**
         * 横向展开、收缩的动画
         * @param startDP 起始尺寸
         * @param endDP 结束尺寸
         * @param duration 动画时长
         * @param margin 左边尺寸还是宽度尺寸
         */
        public HorizontalExpandAnimation(View view, int startDP, int endDP, int duration, boolean margin) {
            this.view = view;
            this.startX = startDP;
            this.margin = margin;
            delta = endDP- startDP;
            setDuration(duration);

            // The start value is applied as soon as the animation is built, not when it starts.
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (margin) {
                param.leftMargin = startDP;
            } else {
                param.width = startDP;
            }
            view.setLayoutParams(param);
            view.requestLayout();

            interpolatorDece = new DecelerateInterpolator();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The time passed in is eased again by a decelerate curve. For example, 0.5 becomes
            // 1-(1-0.5)^2 = 0.75, so an expand to 600 sets the width to 450.
            float percentComplete = interpolatorDece.getInterpolation(interpolatedTime);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (margin) {
                params.leftMargin = startX + (int) (delta * percentComplete);
            } else {
                params.width = startX + (int) (delta * percentComplete);
            }
            view.setLayoutParams(params);
            view.requestLayout();
            super.applyTransformation(percentComplete, t);
        }

    }
}
