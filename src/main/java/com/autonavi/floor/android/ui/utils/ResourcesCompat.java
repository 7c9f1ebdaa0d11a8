/*
 * Reads a color resource, using the theme-aware overload on API 23 and later and the older call
 * below that.
 */
package com.autonavi.floor.android.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;

public class ResourcesCompat {
    public static int getColor(@Nullable Context context, @ColorRes int id) {
        if (context == null) {
            // A null context yields red instead of throwing.
            return Color.RED;
        }

        final Resources resources = context.getResources();
        if (resources == null) {
            throw new IllegalStateException("Context 找不到资源");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null theme resolves the color without theme attributes.
            return resources.getColor(id, null);
        }

        return resources.getColor(id);
    }


}
