/*
 * Thin wrappers over MobclickAgent for custom events, named page timing and per-Activity session
 * timing. onPageStart and onPageEnd pair on the same page name, and onResume with onPause on the
 * same Activity. Only onEvent guards against a null Context.
 */
package com.autonavi.paipai.common.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计的统一入口：事件、页面开始/结束、Activity 的 onResume/onPause
 */
public class UmengUtil {

    /**
     * 统计自定义事件；context 为空时不统计
     */
    public static void onEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
