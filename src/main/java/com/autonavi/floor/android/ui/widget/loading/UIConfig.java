/*
 * Plain holder for the colors, elevation and corner radius a LoadingView applies when shown. The
 * constructor fills in the light theme. defaultDarkConfig starts from it and overwrites the four
 * colors, so elevationDP and the radius keep their defaults in both. All fields are public and
 * mutable.
 */
package com.autonavi.floor.android.ui.widget.loading;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class UIConfig {

    /**
     * Light theme constants, which the no-arg constructor copies into the fields.
     */
    public static final int DEFAULT_BACKGROUND_COLOR_LIGHT = Color.parseColor("#4CFFFFFF");
    public static final int DEFAULT_PROGRESS_BAR_COLOR_LIGHT = Color.parseColor("#0091FF");
    public static final int DEFAULT_TEXT_COLOR_LIGHT = Color.parseColor("#42000000");
    public static final int DEFAULT_CENTER_BACKGROUND_COLOR_LIGHT = Color.WHITE;


    /**
     * Dark theme constants, used only by defaultDarkConfig.
     */
    public static final int DEFAULT_BACKGROUND_COLOR_DARK = Color.TRANSPARENT;
    public static final int DEFAULT_PROGRESS_BAR_COLOR_DARK = Color.WHITE;
    public static final int DEFAULT_TEXT_COLOR_DARK = Color.WHITE;
    public static final int DEFAULT_CENTER_BACKGROUND_COLOR_DARK = Color.parseColor("#DE000000");

    @ColorInt
    public int backgroundColor;
    @ColorInt
    public int centerBackgroundColor;
    @ColorInt
    public int progressBarColor;
    @ColorInt
    public int textColor;
    @ColorInt
    public int centerBorderColor = Color.TRANSPARENT;

    /**
     * Both values are in dp, and LoadingView converts them to pixels when applying them.
     */
    public float elevationDP = 2f;
    public float centerBackgroundViewRadiusDP = 4f;

    public UIConfig() {
        backgroundColor = DEFAULT_BACKGROUND_COLOR_LIGHT;
        centerBackgroundColor = DEFAULT_CENTER_BACKGROUND_COLOR_LIGHT;
        progressBarColor = DEFAULT_PROGRESS_BAR_COLOR_LIGHT;
        textColor = DEFAULT_TEXT_COLOR_LIGHT;
    }

    public static UIConfig defaultDarkConfig() {
        UIConfig config = new UIConfig();
        config.backgroundColor = DEFAULT_BACKGROUND_COLOR_DARK;
        config.centerBackgroundColor = DEFAULT_CENTER_BACKGROUND_COLOR_DARK;
        config.progressBarColor = DEFAULT_PROGRESS_BAR_COLOR_DARK;
        config.textColor = DEFAULT_TEXT_COLOR_DARK;
        return config;
    }

}
