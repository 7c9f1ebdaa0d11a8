/*
 * Builds a PrinefenScrollView whose inner vertical LinearLayout receives views that are either
 * ready-made or instantiated from a class with an optional callback. Each overload starts from
 * createScrollView, which creates and records that container.
 */
package com.prinefen.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Collection;

public class ScrollViewCreator {
    public static PrinefenScrollView create(@NonNull Context context, ViewClassAndCallback... vccs) {
        PrinefenScrollView prinefenScrollView = createScrollView(context);
        for (ViewClassAndCallback vcc : vccs) {
            View view = createOneView(context, vcc);
            if (view != null) {
                prinefenScrollView.getContainer().addView(view);
                // Adding to a LinearLayout gave the child LinearLayout.LayoutParams, so this cast
                // holds; each row fills the width and wraps its height.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
            }
            // Runs even when construction failed, passing null, which ProxyCallback skips; running
            // after addView lets a ProxyCallback adjust the params set above.
            if (vcc.callback != null) {
                vcc.callback.onCreated(view);
            }
        }

        return prinefenScrollView;
    }

    public static PrinefenScrollView create(@NonNull Context context, View... views) {
        PrinefenScrollView prinefenScrollView = createScrollView(context);
        // These views are added without overriding their width or height.
        for (View view : views) {
            prinefenScrollView.getContainer().addView(view);
        }

        return prinefenScrollView;
    }

    public static PrinefenScrollView create(@NonNull Context context, Collection<? extends View> views) {
        PrinefenScrollView prinefenScrollView = createScrollView(context);
        for (View view : views) {
            prinefenScrollView.getContainer().addView(view);
        }

        return prinefenScrollView;
    }

    public static PrinefenScrollView createScrollView(@NonNull Context context) {
        PrinefenScrollView prinefenScrollView = new PrinefenScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        prinefenScrollView.addView(container);
        prinefenScrollView.setContainer(container);
        // NestedScrollView is a FrameLayout, so addView gave the container FrameLayout params;
        // they are null before addView, hence this order.
        ViewGroup.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);
        return prinefenScrollView;
    }


    @Nullable
    private static <VIEW extends View> VIEW createOneView(@NonNull Context context, ViewClassAndCallback<VIEW> vcc) {
        try {
            // Needs a public constructor taking only a Context; a missing or throwing one is
            // caught and yields null.
            return vcc.clazz.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
