/*
 * Holds app-wide facts in static fields: package name, debuggable flag, version, storage state and
 * build type. init fills most of them from the package manager. It must run before getBuildType,
 * which reads the context and package name that init stores and then caches its result.
 */
package com.autonavi.floor.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;

public class KxEnvironment {
    public static String sPackageName;

    public static String sBuildType;
    public static final String BUILD_TYPE_DEBUG = "debug";
    public static final String BUILD_TYPE_RELEASE = "release";

    public static boolean debuggable;

    private static Context sApplicationContext;

    public static final String BUILD_TYPE_PRE_RELEASE = "pre_release";
    public static final String BUILD_TYPE_TEST = "test";

    public static boolean sStorageMounted;

    public static String sVersionName;
    public static int sVersionCode;

    public static void init(@NonNull Context context) {
        sApplicationContext = context.getApplicationContext();
        sPackageName = context.getPackageName();

        // 获取 debuggable 及版本信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(sPackageName, 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // Tests the debuggable bit of the application flags. If the lookup above failed,
            // debuggable and the version fields keep their defaults of false, 0 and null.
            debuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
            sVersionCode = packageInfo.versionCode;
            sVersionName = packageInfo.versionName;
        }
        // Captured once here, so later mounting or unmounting is not reflected.
        sStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Read lazily from the "buildType" meta-data entry and cached. It falls back to release when
     * the package is not found or the entry is missing.
     */
    public static String getBuildType() {
        if (sBuildType == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = sApplicationContext.getPackageManager().getPackageInfo(sPackageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                sBuildType = BUILD_TYPE_RELEASE;
                return sBuildType;
            }
            if (packageInfo.applicationInfo.metaData != null) {
                sBuildType = packageInfo.applicationInfo.metaData.getString("buildType");
            }
            if (sBuildType == null) {
                sBuildType = BUILD_TYPE_RELEASE;
            }
        }
        return sBuildType;
    }

    public static boolean isReleaseVersion() {
        // Requires an exact match on "release", so pre_release and test builds return false.
        return BUILD_TYPE_RELEASE.equals(getBuildType());
    }
}
