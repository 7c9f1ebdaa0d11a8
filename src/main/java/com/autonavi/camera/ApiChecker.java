/*
 * Reads the platform SDK level once, when the class initializes, and keeps the results as constant
 * flags for later feature checks.
 */
package com.autonavi.camera;

import android.os.Build;

/**
 * 系统版本判断
 */
public class ApiChecker {
    /**
     * Each flag is computed once from Build.VERSION.SDK_INT when the class loads, so reading it
     * later costs nothing and it never changes during the process.
     */
    public static final boolean AT_LEAST_8 = Build.VERSION.SDK_INT >= 8;
    public static final boolean AT_LEAST_11 = Build.VERSION.SDK_INT >= 11;
    public static final boolean AT_LEAST_14 = Build.VERSION.SDK_INT >= 14;
}
