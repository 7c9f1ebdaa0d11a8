/*
 * Static helpers shared across the app: external-storage directories and recursive deletion, dp/sp
 * conversion, great-circle distance and bounding boxes, date strings, JSON-to-map conversion,
 * input validation, request encryption and signing, device and network queries, and login-state
 * cleanup. Encryption and number parsing go to StringUtils and MD5. The login helpers read the
 * user from ConApplication and all write the same request-wide CommonReqParams.stoken, so
 * saveStoken, clearUserInfo and clearData act on shared state. The class's only mutable field is
 * lastClickTime, guarded by the synchronized isFastDoubleClick.
 */
package com.autonavi.paipai.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.lib.security.Cryptor;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.PrefsManager;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.net.Utils_AOSCookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 公共工具：外部存储目录、尺寸换算、距离、日期、设备信息、网络状态、手机号校验、
 * 请求内容加密与签名、登录信息的保存与清除
 */
public class PublicUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 地球半径（米） */
    private static final double EARTH_RADIUS = 6378137.0;

    /** 两次点击的最小间隔（毫秒） */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Time of the last click that isFastDoubleClick accepted. It starts at 0, so the first call is
     * always accepted.
     */
    private static long lastClickTime;

    /**
     * Exactly eleven digits starting with 1. The anchors together with matches() reject
     * surrounding spaces or extra digits.
     */
    private static final Pattern MOBILE_NO = Pattern.compile("^1\\d{10}$");

    // ---------------------------------------------------------------- 目录

    /**
     * 外部存储是否已挂载
     */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 站点任务的根目录 &lt;外部存储&gt;/BuslineTask：任务文件夹 用户名_taskStationId_myId（照片、bs.json）
     * 和它们的 zip、数据库、日志都在这里。没有外部存储时返回 ""。
     */
    public static String getRootDirectory() {
        return externalDir("BuslineTask");
    }

    /**
     * 站点任务的根目录，同 {@link #getRootDirectory()}
     */
    public static String getStationRootDirectory() {
        return getRootDirectory();
    }

    /**
     * 线路任务的根目录 &lt;外部存储&gt;/BuslineCollection；没有外部存储时返回 ""
     */
    public static String getBuslineRootDirectory() {
        return externalDir("BuslineCollection");
    }

    /**
     * 应用公共目录 &lt;外部存储&gt;/CollectionData（离线地图、日志、安装包）；没有外部存储时返回 ""
     */
    public static String getCollectionDataRoot() {
        return externalDir("CollectionData");
    }

    private static String externalDir(String name) {
        if (!hasExternalStorage()) {
            return "";
        }
        // Creates the directory on first use and returns its absolute path either way, so every
        // caller gets the same path string for the same name.
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件或整个文件夹（含子目录）
     */
    public static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete removes only empty directories. listFiles
        // returns null on an I/O error, and in that case only the final delete is attempted.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 外部存储剩余空间（字节）；没有外部存储时为 0
     */
    public static long getAvailableStorage() {
        if (!hasExternalStorage()) {
            return 0;
        }
        return getAvailableMemory(Environment.getExternalStorageDirectory());
    }

    /**
     * file 所在分区的剩余空间（字节）；读取失败时为 0
     */
    public static long getAvailableMemory(File file) {
        try {
            // StatFs throws for a path it cannot stat, and the broad catch turns that into 0.
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 照片编号：去掉目录和扩展名的文件名，如 "/x/pics/1500000000000.jpg" 得到 "1500000000000"
     */
    public static String getPicCode(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name such as ".jpg" whole instead of returning an empty code, and a name
        // without a dot comes back unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------------------------------------------------------------- 尺寸

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values. For example, 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5, where a plain cast would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 设置 view 的宽高（像素）
     */
    public static void adjustRelativeParams(View view, int height, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has no LayoutParams yet gets new RelativeLayout params. The constructor
        // takes width first, the reverse of this method's parameter order.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Activity 的公共属性：无标题栏、竖屏。需在 super.onCreate 之前调用。
     */
    public static void setActivityAttri(Activity activity) {
        // requestWindowFeature fails once content has been added to the window, which is why the
        // call must come before super.onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // ---------------------------------------------------------------- 地理

    /**
     * 两点间的球面距离（米）。x 为经度，y 为纬度，单位度。
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        double lat1 = Math.toRadians(y1);
        double lat2 = Math.toRadians(y2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(x2 - x1);
        // Haversine formula: h is the squared half-chord between the points. From (0,0) to (0,1),
        // h is about 7.6e-5 and the result about 111,319 m, one degree of latitude on this radius.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min clamps rounding error that could push sqrt(h) slightly above 1 for nearly
        // antipodal points, where asin would return NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * 以 center 为中心、向四周各 radius 米的矩形范围
     */
    public static LatLngBounds getBounds(LatLng center, int radius) {
        // Metres per degree of latitude on this radius, about 111,319.5. A radius of 500 therefore
        // gives dLat of about 0.00449 degrees.
        double metersPerDegree = Math.PI * EARTH_RADIUS / 180.0;
        double dLat = radius / metersPerDegree;
        double cos = Math.cos(Math.toRadians(center.latitude));
        // A degree of longitude shrinks by cos(latitude): at 60° a 500 m radius gives dLon of
        // about 0.00898. Near the poles the cosine approaches 0, so the span falls back to 180
        // degrees instead of dividing by almost zero.
        double dLon = cos > 1e-6 ? radius / (metersPerDegree * cos) : 180.0;
        return new LatLngBounds.Builder()
                .include(new LatLng(center.latitude - dLat, center.longitude - dLon))
                .include(new LatLng(center.latitude + dLat, center.longitude + dLon))
                .build();
    }

    /**
     * 定位是否打开（GPS 或网络定位任一开启）
     */
    public static boolean isOpenGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either provider counts, so a device using only network location is treated as having
        // location on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // ---------------------------------------------------------------- 日期、文本

    /** 当前日期 yyyy-MM-dd */
    public static String getNowDate() {
        // A new SimpleDateFormat per call, because the class is not thread-safe. The text uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 转换失败（空、非数字）返回 0
     */
    public static double parsentStrToDouble(String value) {
        return StringUtils.stringToDouble(value);
    }

    /**
     * JSON 对象文本转为 HashMap，嵌套对象也是 HashMap，数组为 ArrayList，null 值为 null。
     * 空文本或不是 JSON 对象时返回空 HashMap。
     */
    @SuppressWarnings("unchecked")
    public static <T> HashMap<String, T> parserToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            // The unchecked cast changes only the static type. Values are whatever toValue
            // produced (String, Integer, Long, Double, Boolean, HashMap, ArrayList or null), so
            // the caller's T must match what it actually reads or a ClassCastException appears at
            // the read site.
            return (HashMap<String, T>) toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        // JSONObject.NULL is the sentinel for JSON null. It is mapped to a real null so map
        // readers can test with == null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        // Each array element goes back through toValue, so objects nested inside arrays also
        // become HashMaps and nulls inside arrays become null.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_NO.matcher(mobile).matches();
    }

    /**
     * 站名：不能为空、不能含表情，且至少有一个文字或数字（不能只有符号）
     */
    public static boolean checkStopNameValid(String name) {
        // Emoji are rejected first. The loop then accepts the name at the first letter or digit,
        // so "（）" fails while "1路" passes, because CJK characters count as letters.
        if (TextUtils.isEmpty(name) || EmojiFilter.containsEmoji(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 首字符是否为英文字母（地铁出入口编号如 "A口"、"B2出口"）
     */
    public static boolean FirstIsLetter(String text) {
        // Only ASCII letters count, so "A口" passes while a full-width "Ａ" or a Chinese first
        // character does not.
        return !TextUtils.isEmpty(text) && isAsciiLetter(text.charAt(0));
    }

    /**
     * 第二个字符是否为英文字母或数字（"B2出口" 的 "2"）
     */
    public static boolean SecondIsLetterAndNumber(String text) {
        // Text shorter than two characters is rejected before charAt(1), so "A" gives false
        // instead of throwing.
        if (text == null || text.length() < 2) {
            return false;
        }
        char c = text.charAt(1);
        return isAsciiLetter(c) || (c >= '0' && c <= '9');
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * 是否为快速重复点击：距上次返回 false 的调用不足 500 毫秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: calls at 1000, 1300 and 1600 ms return false, true, false. The rejected call at
        // 1300 does not move lastClickTime, and 1600 is 600 ms after 1000.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------- 加密、签名

    /**
     * 本地存储和上传文件用的加密，同 {@link StringUtils#encode(String)}
     */
    public static String encode(String value) {
        return StringUtils.encode(value);
    }

    /**
     * {@link #encode(String)} 的逆运算
     */
    public static String decode(String value) {
        return StringUtils.decode(value);
    }

    /**
     * openapi 的 encontent：content 的 UTF-8 字节做 RC4，再 Base64。
     * 所有调用方都传 false，flag 不改变结果。
     */
    public static String encodeRC4_Dynamic(String content, boolean flag) {
        if (content == null) {
            return "";
        }
        // Same transformation as StringUtils.encode, except that null content gives "" here rather
        // than null.
        return new String(Base64.encode(Cryptor.RC4Crypt(content.getBytes(UTF_8))));
    }

    /**
     * 账号中心请求的 sign：UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String getAOSSign(String text) {
        // Null is signed as the empty string, giving the MD5 of zero bytes instead of an
        // exception.
        return MD5.toHexString((text == null ? "" : text).getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- 设备信息

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileBrand() {
        return Build.BRAND;
    }

    public static String getMobileMakers() {
        return Build.MANUFACTURER;
    }

    /** 系统版本号，如 "9" */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 操作系统，如 "Android 9" */
    public static String getMobileOSVersion(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 设备号：IMEI；系统不给（无权限、无电话功能）时用 ANDROID_ID；都没有时为 ""
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw SecurityException without the phone-state permission. The
                // catch turns that into the ANDROID_ID fallback below.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        // The fallback runs when the telephony id is null or empty, for example on devices without
        // a phone radio.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        return id == null ? "" : id;
    }

    /**
     * SIM 卡运营商名称（没有时为运营商编号，都没有时为 ""）
     */
    public static String getSimCardInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getSimOperatorName();
            if (TextUtils.isEmpty(name)) {
                // The operator name can be empty while a SIM is present, and the numeric operator
                // code is then used instead.
                name = tm.getSimOperator();
            }
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** 应用版本名；读取失败时为 "" */
    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 应用版本号；读取失败时为 0 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Looks up this app's own package. Any failure, including a null context, gives null,
            // which getVersion maps to "" and getVersionCode to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 网络

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的类型名加类型号，如 "WIFI1"、"MOBILE0"（以 "1" 结尾即 Wi-Fi）；没有网络时为 ""
     */
    @SuppressWarnings("deprecation")
    public static String checkNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName() + info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Shared by both network checks. A null context or a missing service is reported the same
        // way as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // ---------------------------------------------------------------- 登录信息

    /**
     * 把当前用户的 stoken 设为请求公共参数
     */
    public static void saveStoken() {
        EnterpriseDTO user = ConApplication.getUserInfo();
        // Stores "" rather than null when there is no user or no token, so this method never sets
        // CommonReqParams.stoken to null.
        CommonReqParams.stoken = user == null || user.getStoken() == null ? "" : user.getStoken();
    }

    /**
     * 清除登录信息：登录标记、sessionId、stoken、Cookie
     */
    public static void clearUserInfo() {
        Context context = ConApplication.getContext();
        // The login flag is cleared first. Then the user record returned by ConApplication has its
        // sessionId and stoken blanked and is saved back so the change persists, and finally the
        // in-memory request token and the saved cookie are emptied.
        PrefsManager.isLogin(context, false);
        EnterpriseDTO user = ConApplication.getUserInfo();
        user.sessionId = "";
        user.setStoken("");
        ConApplication.saveUserInfo(user);
        CommonReqParams.stoken = "";
        Utils_AOSCookie.saveCookie("");
    }

    /**
     * 退出登录时清除缓存：请求用的 stoken 和应用的缓存文件
     */
    public static void clearData(Context context) {
        // The token is cleared even when context is null, because only the file cleanup needs a
        // Context.
        CommonReqParams.stoken = "";
        if (context == null) {
            return;
        }
        // Only the contents are removed and the cache directories themselves stay.
        // getExternalCacheDir returns null when external storage is unavailable, and clearChildren
        // skips a null directory.
        clearChildren(context.getCacheDir());
        clearChildren(context.getExternalCacheDir());
    }

    private static void clearChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
    }

    /**
     * 是否要上报设备信息：已登录，且今天还没有上报成功过
     */
    public static boolean isReportDeviceInfo() {
        Context context = ConApplication.getContext();
        if (context == null || !PrefsManager.getIsLogin(context)) {
            return false;
        }
        EnterpriseDTO user = ConApplication.getUserInfo();
        if (user == null || TextUtils.isEmpty(user.getStoken()) || TextUtils.isEmpty(user.getUserName())) {
            return false;
        }
        // A report is due once per calendar day. Any stored value other than today's yyyy-MM-dd,
        // including null, makes it due.
        return !getNowDate().equals(PrefsManager.getLastLoginDate(context));
    }

    /**
     * 内存不足时结束其他应用在后台的进程
     */
    public static void clearRunningProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String own = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Skips processes at IMPORTANCE_SERVICE or more important (lower numbers), so only
            // processes less important than a service are targeted. Packages equal to this app's
            // own name are never passed to killBackgroundProcesses.
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    || process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!own.equals(pkg)) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }
}
