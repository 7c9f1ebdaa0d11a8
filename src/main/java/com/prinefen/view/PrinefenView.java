/*
 * Entry point that turns an Activity, Fragment or other object into a PrinefenScrollView. The
 * first inject call stores the screen density, then PrinefenViewAttachHelper invokes the companion
 * class found for the target's class.
 */
package com.prinefen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.TextView;

/**
 * PrinefenView 调度类。
 */
public class PrinefenView {
    /**
     * ProxyCallback multiplies dp values by this; it stays 2.5 until the first inject call
     * replaces it with the device value.
     */
    public static float density = 2.5f; // 默认值，可被修改
    private static boolean isInitialed;

    /**
     * 初始化被 {@link com.prinefen.view.annotation.AutoCreate} 注解修饰的各 Field 实例。
     *
     * @param context Context
     * @param target  持有被 {@link com.prinefen.view.annotation.AutoCreate} 注解修饰的 Field 的对象
     * @return ScrollView 对象
     */
    @SuppressLint("SetTextI18n")
    public static PrinefenScrollView inject(@NonNull Context context, @NonNull Object target) {
        if (!isInitialed) {
            density = context.getResources().getDisplayMetrics().density;
            isInitialed = true;
        }

        try {
            return PrinefenViewAttachHelper.attach(context, target);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return ScrollViewCreator.create(context, // 返回一个只包含一个 TextView 的 ScrollView 表示错误。
                    ViewClassAndCallback.of(TextView.class, view -> view.setText("自动生成 ScrollView 失败！"))
            );
        }
    }

    public static PrinefenScrollView inject(@NonNull Activity activity) {
        return inject(activity, activity);
    }

    public static PrinefenScrollView inject(@NonNull Fragment fragment) {
        // A Fragment that is not yet attached has no Context, so injection cannot start.
        if (fragment.getContext() == null) {
            throw new IllegalStateException("Fragment.getContext() == null !");
        }
        return inject(fragment.getContext(), fragment);
    }
}
