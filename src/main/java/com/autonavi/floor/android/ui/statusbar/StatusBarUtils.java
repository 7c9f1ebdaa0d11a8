/*
 * Sets how an Activity window's status bar looks (dark or light icons, bar color, drawing content
 * under the bar) and reports the bar height. On MIUI it also sets a vendor dark-mode window flag
 * through reflection. Heights for AppCompatActivity instances are cached in a static map, and a
 * lifecycle observer removes each entry when its activity is destroyed. Other activities look the
 * height up on every call.
 */
package com.autonavi.floor.android.ui.statusbar;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.autonavi.floor.android.system.MIUI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StatusBarUtils {
    /**
     * Keyed by activity instance; the entry must be removed on destroy so the map does not keep
     * finished activities reachable.
     */
    private static Map<AppCompatActivity, Integer> sActivity2StatusBarHeight = new HashMap<>();

    /**
     * Registered by getStatusBarHeight; its only job is to drop its activity's cache entry on
     * ON_DESTROY.
     */
    public static class LifecycleObserver implements android.arch.lifecycle.LifecycleObserver {
        AppCompatActivity mActivity;

        public LifecycleObserver(AppCompatActivity activity) {
            mActivity = activity;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            sActivity2StatusBarHeight.remove(mActivity);
            Log.i("StatusBarUtils", "把" + mActivity + "从缓存中移除");
        }
    }

    /**
     * Gives dark icons on a transparent bar; below API 23 only the MIUI flag is applied.
     */
    public static void setLightStatusBar(@NonNull Activity activity) {

        // Runs before the API check, so MIUI devices get dark icons even below API 23.
        if (MIUI.isMIUI()) {
            setMIUIStatusBarColor(activity,true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容去耦状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            int vis = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);

        }
    }

    /**
     * Clears the light-status-bar bit and paints the bar a fixed blue; nothing changes below API
     * 23.
     */
    public static void setDarkStatusBar(@NonNull Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容去耦状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            int vis = window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.parseColor("#036AC0"));
        }
    }

    /**
     * Lets content extend under a status bar tinted 20% black. On MIUI the dark-icon flag is
     * cleared first.
     */
    public static void setTranslucentStatusBar(@NonNull Activity activity) {
        if (MIUI.isMIUI()) {
            setMIUIStatusBarColor(activity,false);
            setMIUIStatusBarTranslucent(activity);
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This replaces the whole visibility value, so any light-status-bar bit set earlier is
        // dropped.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha 51 of 255 is 20% opaque black.
        window.setStatusBarColor(Color.argb(51, 0, 0, 0));
    }

    private static int dp2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates rather than rounds, e.g. 24 dp at density 2.75 gives 66.0, then 66 px.
        int px = (int) (dp * dm.density);
        return px;
    }

    /**
     * Reflection reaches the vendor window API; on other ROMs the lookup throws, and the catch
     * only logs it.
     */
    private static void setMIUIStatusBarColor(Activity activity, boolean isLight) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //isLight 时开启黑色字体, 否则清除该 flag
            extraFlagField.invoke(activity.getWindow(), isLight ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMIUIStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // OR keeps the window's existing flags and adds only the translucent-status flag.
        localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        window.setAttributes(localLayoutParams);
    }

    public static int getStatusBarHeight(@NonNull Activity activity) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity cat = (AppCompatActivity) activity;
            Integer heightCache = sActivity2StatusBarHeight.get(activity);
            // 当缓存中没有时, 获取高度并放入缓存
            if (heightCache == null || heightCache == 0) {
                heightCache = getStatusBarHeightInner(activity);
                sActivity2StatusBarHeight.put(cat, heightCache);
                // 在 Activity 结束生命周期时, 移除缓存项
                cat.getLifecycle().addObserver(new LifecycleObserver(cat));
                Log.i("StatusBarUtils", "把 <" + activity + ", " + heightCache + "> 加入到缓存");
            }
            return heightCache;
        } else {
            // Not cached, because only AppCompatActivity provides the Lifecycle needed to clear an
            // entry.
            return getStatusBarHeightInner(activity);
        }
    }

    private static int getStatusBarHeightInner(Activity activity) {
        Integer statusBarHeight;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : null;
        // Uses the system dimen when found and nonzero; otherwise falls back to 24 dp converted to
        // px.
        return statusBarHeight == null || statusBarHeight == 0 ? dp2px(activity, 24) : statusBarHeight;
    }
}
