/*
 * Full-screen loading overlay with a progress bar and optional text, added as a child of a parent
 * ViewGroup and removed again on dismiss. show resolves a window, activity or fragment to a
 * ViewGroup, then runs beforeAddToParent, adds the view and calls setupUIAfterShow to apply the
 * UIConfig colors, elevation and rounded center box. Builder-style setters return this and should
 * run before show, because the back-key flag and theme are read while showing. observe ties
 * visibility to a LiveData.
 */
package com.autonavi.floor.android.ui.widget.loading;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.graphics.Outline;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.floor.android.R;
import com.autonavi.floor.android.ui.widget.GGCView;

/**
 * Loading View 的栗子, 使用这个控件, 可以在全屏显示 loading 和一个 progress bar
 * 同时还可以拦截 Activity 的 back 事件
 *
 * 可以自行依葫芦画瓢, 按需定制
 */
public class LoadingView extends GGCView {

    protected TextView contentTextView;
    protected ProgressBar progressBar;
    protected View centerBackgroundView;

    /**
     * The theme is read at show time, and null falls back to the dark config then.
     */
    protected UIConfig uiConfig;
    /**
     * The back key dismisses only when this is true, and only if a key listener was installed
     * because ignoreBackEvent was false at show.
     */
    protected boolean cancellable = false;
    /**
     * Prevents adding the same view twice and is cleared only by a successful dismiss.
     */
    protected boolean isShowing;
    protected boolean ignoreBackEvent = true;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_loading_view;
    }

    @Override
    protected void onReadAttributeSet(@NonNull AttributeSet attrs) {
    }

    @Override
    protected void onInitSelf() {
        // An empty click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching views underneath.
        setOnClickListener(v -> {
            // ignore
        });
    }

    @Override
    protected void onFindSubViews() {
        progressBar = findViewById(R.id.progressBar);
        contentTextView = findViewById(R.id.content_text_view);
        centerBackgroundView = findViewById(R.id.center_background_view);
    }

    @Override
    protected void onInitSubViews() {
        // The text starts hidden, and setContent shows it only for a non-empty string.
        contentTextView.setText("");
        contentTextView.setVisibility(GONE);
    }

    /**
     * 设置是否可让用户用“返回键”取消
     */

    public LoadingView setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        // Passing false also turns back events on, so back is still listened to and swallowed
        // without dismissing.
        return setIgnoreBackEvent(false);
    }

    public LoadingView setIgnoreBackEvent(boolean ignoreBackEvent) {
        this.ignoreBackEvent = ignoreBackEvent;
        return this;
    }

    public LoadingView ignoreBackEvent() {
        return setIgnoreBackEvent(true);
    }

    public LoadingView listenInBackEvent() {
        return setIgnoreBackEvent(false);
    }

    public LoadingView setContent(String content) {
        contentTextView.setText(content);
        // Null or empty content hides the text view, and any other content makes it visible.
        contentTextView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        return this;
    }

    /**
     * 使用白色的界面风格
     */
    public LoadingView lightTheme() {
        uiConfig = new UIConfig();
        return this;
    }

    /**
     * 使用黑色的界面风格
     */
    public LoadingView darkTheme() {
        uiConfig = UIConfig.defaultDarkConfig();
        return this;
    }

    public LoadingView setCustomTheme(@NonNull UIConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    /**
     * 观察某个流, 自动控制, 流发射 true时显示 LoadingView，发射 false 时隐藏
     */
    public LoadingView observe(@NonNull AppCompatActivity activity, LiveData<Boolean> liveData) {
        if (liveData == null) {
            return this;
        }
        // Any value that is not true, including null, dismisses. Repeated true values only log,
        // because show returns early while showing.
        liveData.observe(activity, aBoolean -> {
            if (Boolean.TRUE.equals(aBoolean)) {
                show(activity);
            } else {
                dismiss();
            }
        });
        return this;
    }

    public LoadingView observe(@NonNull Fragment fragment, LiveData<Boolean> liveData) {
        if (liveData == null) {
            return this;
        }

        liveData.observe(fragment, aBoolean -> {
            if (Boolean.TRUE.equals(aBoolean)) {
                show(fragment);
            } else {
                dismiss();
            }
        });
        return this;
    }

    /**
     * 展示 LoadingView
     */
    public LoadingView show(@NonNull ViewGroup parent) {
        if (isShowing) {
            Log.e("LoadingView", "LoadingView 在显示中!");
            return this;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(params);

        // Order matters here. Subclasses snapshot the parent before this view is added, so the
        // overlay is not in the capture, and theming runs once the view is attached.
        beforeAddToParent(parent);
        parent.addView(this);
        setupUIAfterShow(parent);
        isShowing = true;
        return this;
    }

    /**
     * 展示 LoadingView
     */
    public LoadingView show(@NonNull Window window) {
        View root = window.getDecorView();
        // A decor view that is not a ViewGroup is skipped silently.
        if (root instanceof ViewGroup) {
            show((ViewGroup) root);
        }
        return this;
    }

    /**
     * 展示 LoadingView
     */
    public LoadingView show(@NonNull Activity activity) {
        show(activity.getWindow());
        return this;
    }

    /**
     * 展示 LoadingView
     */
    public LoadingView show(@NonNull Fragment fragment) {
        // A null root, or a root that is not a ViewGroup, only logs an error.
        View root = fragment.getView();
        if (root instanceof ViewGroup) {
            show((ViewGroup) root);
        } else {
            Log.e("LoadingView", "指定的 Fragment 的根布局不是一个 ViewGroup， 无法显示 LoadingView");
        }
        return this;
    }

    /**
     * 主动关闭 LoadingView
     */
    public boolean dismiss() {
        // When the view is not attached to a ViewGroup there is nothing to remove, so this returns
        // false and leaves isShowing unchanged.
        if (!(getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) getParent();
        onPreDismiss(parent);
        parent.removeView(this);
        isShowing = false;
        return true;
    }

    /**
     * 监听返回键被点击
     */
    protected void onBackClick() {
        if (cancellable) {
            dismiss();
        }
    }


    protected void beforeAddToParent(ViewGroup parent) {
        if (!ignoreBackEvent) {
            // The view needs focus for its key listener to receive the back key.
            setFocusableInTouchMode(true);
            requestFocus();
            setOnKeyListener((v, keyCode, event) -> {
                // Back is handled on release and consumed either way, so the host does not receive
                // it even when the view is not cancellable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackClick();
                    return true;
                }
                return false;
            });
        }
    }


    protected void setupUIAfterShow(ViewGroup parent) {

        if (uiConfig == null) {
            uiConfig = UIConfig.defaultDarkConfig();
        }

        setBackgroundColor(uiConfig.backgroundColor);
        centerBackgroundView.setBackgroundColor(uiConfig.centerBackgroundColor);

        float elevation = dp2px(uiConfig.elevationDP);
        centerBackgroundView.setElevation(elevation);
        progressBar.setElevation(elevation);
        contentTextView.setElevation(elevation);

        progressBar.setIndeterminateTintList(createColorStateList(uiConfig.progressBarColor));
        contentTextView.setTextColor(uiConfig.textColor);

        // 中间背景使用圆角轮廓
        centerBackgroundView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read from uiConfig each time the outline is computed, so it
                // follows whichever config is current then.
                float radius = dp2px(uiConfig.centerBackgroundViewRadiusDP);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // 按圆角轮廓裁剪
        centerBackgroundView.setClipToOutline(true);

    }

    /**
     * 给子类 override, 以便在真正移除时改变相应状态
     *
     * @param parent 父容器
     */
    protected void onPreDismiss(ViewGroup parent) {
    }


}
