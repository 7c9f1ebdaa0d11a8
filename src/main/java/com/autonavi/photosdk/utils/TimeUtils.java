/*
 * Formats the current moment with a new SimpleDateFormat on each call, so no formatter state is
 * shared across threads. The time is in the device's default time zone.
 */
package com.autonavi.photosdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前时间, e.g. "2019-05-06 13:45:10" (the watermark's time format).
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
