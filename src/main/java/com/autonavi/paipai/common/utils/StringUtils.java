/*
 * Provides the reversible RC4-plus-Base64 encoding used for local storage and uploads, plus
 * lenient parsing and formatting of times and numbers. encode and decode call the same
 * Cryptor.RC4Crypt in both directions and use UTF-8 on both sides, so non-ASCII text survives the
 * round trip. The parsers return 0 or the input instead of throwing, so callers never see a parse
 * exception.
 */
package com.autonavi.paipai.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.lib.security.Cryptor;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具：本地存储用的加密/解密（RC4 后 Base64）、时间格式、数字转换
 */
public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static Context appContext;

    /**
     * 在 Application 启动时调用，保存 Application 的 Context
     */
    public static void init(Context context) {
        if (context != null) {
            // Keeps the application Context rather than the given one, so the static field does
            // not hold an Activity alive.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * 加密：UTF-8 字节做 RC4，再 Base64。同一文本总得到同一结果，可用于按值查询。
     * null 返回 null。
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return new String(Base64.encode(Cryptor.RC4Crypt(value.getBytes(UTF_8))), UTF_8);
    }

    /**
     * encode 的逆运算。null 返回 null；不是 encode 得到的文本时原样返回。
     */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            // Only a thrown exception triggers the fallback to the input. Text that happens to be
            // valid Base64 is deciphered regardless, even if it was never encoded.
            return new String(Cryptor.RC4Crypt(Base64.decode(value.getBytes(UTF_8))), UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 首末班时间：四位数字加冒号，"0730" 变为 "07:30"；其他文本（已是 "07:30"、"null" 等）原样返回，null 返回 ""
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        // The trimmed copy is tested, but other input is returned untrimmed: " 0730 " becomes
        // "07:30", while " 7:30 " comes back with its spaces.
        if (t.length() == 4 && TextUtils.isDigitsOnly(t)) {
            return t.substring(0, 2) + ":" + t.substring(2);
        }
        return time;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为毫秒；格式不对返回 0
     */
    public static long getServiceTimeFromString(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // Parses in the device's default time zone. SimpleDateFormat is lenient by default, so
            // an out-of-range month or day rolls over into a later date rather than giving 0.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 毫秒转为 "yyyy-MM-dd HH:mm"
     */
    public static String msToStrTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    /**
     * 转换失败（空、非数字）返回 0
     */
    public static int stringToInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Trims before parsing, so " 42 " gives 42. A value outside the int range also throws
            // NumberFormatException and gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 转换失败（空、非数字）返回 0
     */
    public static double stringToDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
