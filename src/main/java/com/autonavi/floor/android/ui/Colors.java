/*
 * Holds the app's shared colors as ints parsed once when the class loads, grouped as theme,
 * dark-on-light text, light-on-colored text and map background. It also has a lenient parser that
 * returns a fallback color instead of throwing.
 */
package com.autonavi.floor.android.ui;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

public class Colors {


    /**
     * 应用全局颜色
     */
    public static @ColorInt int colorPrimary = Color.parseColor( "#547EFF");
    /**
     * Unlike the other fields, the three theme colors are not final, so code can reassign them at
     * runtime and later reads see the new value.
     */
    public static @ColorInt int colorPrimaryDark = Color.parseColor("#4365CC");
    public static @ColorInt int colorAccent = Color.parseColor("#E7E9FD");






    /**
     * 黑色字体（针对白色背景）
     */
    public static final @ColorInt int blackNormalText = Color.parseColor(  "#DE000000");
    /**
     * Eight-digit strings are #AARRGGBB, so the leading pair sets the opacity over black; hint and
     * disable share one value.
     */
    public static final @ColorInt int blackSecondaryText = Color.parseColor("#89000000");
    public static final @ColorInt int blackHintText =  Color.parseColor(   "#42000000");
    public static final  @ColorInt int blackDisable =  Color.parseColor(    "#42000000");
    public static final @ColorInt int blackDivider = Color.parseColor(      "#1F000000");






    /**
     * 白色字体（针对着色背景，例如主题色背景）
     */
    public static final @ColorInt int whiteNormalText = Color.parseColor(    "#FFFFFF");
    /**
     * These use the same alpha-over-color scheme as the black set, here over white; hint and
     * disable are again equal.
     */
    public static final @ColorInt int whiteSecondaryText =  Color.parseColor("#B2FFFFFF");
    public static final @ColorInt int whiteHintText =     Color.parseColor(  "#4CFFFFFF");
    public static final @ColorInt int whiteDisable =       Color.parseColor( "#4CFFFFFF");


    public static final @ColorInt int whiteDivider = Color.parseColor(         "#1FFFFFFF");




    /**
     * 地图背景
     */

    public static final @ColorInt int mapBackground = Color.parseColor(         "#F2F2F2");



    /**
     * The fallback is 0, which as a color int is fully transparent black.
     */
    public static @ColorInt int parseColor(String color) {
        return parseColor(color, 0);
    }


    /**
     * A null string returns the default without logging. A malformed string such as "#12" makes
     * Color.parseColor throw IllegalArgumentException, which is logged before the default is
     * returned.
     */
    public static @ColorInt int parseColor(String color, @ColorInt int defaultColor) {
        if (color == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("Colors", "无法解析的颜色：" + color);
            return defaultColor;
        }
    }





}
