package com.data.carrier_v5.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Caches device and app identifiers on first use. Getters return "" instead of null.
 */
public class ClientInfoUtil {
    private static final String TAG = "ClientInfoUtil";
    private static ClientInfoUtil clientInfoUtil = null;
    private static Object mLock = new Object();
    private Context context = null;
    private String deviceMac = null;
    private String imei = null;
    private String imsi = null;
    private String model = null;
    private int radioType = Integer.MAX_VALUE;
    private String sourceName = null;
    private TelephonyManager telephonyManager = null;
    private WifiManager wifiManager = null;

    private ClientInfoUtil(Context ctx) {
        if (ctx != null) {
            this.context = ctx;
            this.model = Build.MODEL;
            this.telephonyManager = (TelephonyManager) ctx.getSystemService("phone");
            this.wifiManager = (WifiManager) ctx.getSystemService("wifi");
            if (this.telephonyManager == null || this.wifiManager == null) {
            }
        }
    }

    /**
     * Returns null unless the manifest requests every entry of Constants.PERMISSIONS and a passive
     * or gps provider exists. A null result is not stored, so later calls try again. ctx must be
     * non-null on the first call.
     */
    public static ClientInfoUtil getInstance(Context ctx) {
        if (clientInfoUtil == null) {
            synchronized (mLock) {
                if (clientInfoUtil == null && getPermission(ctx) && isProviderEnabled(ctx)) {
                    clientInfoUtil = new ClientInfoUtil(ctx);
                }
            }
        }
        return clientInfoUtil;
    }

    /**
     * True if the passive or gps provider is listed, whether or not it is enabled.
     */
    private static boolean isProviderEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService("location");
        if (locationManager == null) {
            return false;
        }
        for (String item : locationManager.getAllProviders()) {
            if (item.equals("passive") || item.equals("gps")) {
                return true;
            }
        }
        return false;
    }

    public String getModel() {
        if (this.model == null) {
            this.model = Build.MODEL;
        }
        return this.model != null ? this.model : "";
    }

    /**
     * A failed read, such as a SecurityException without phone-state permission, is swallowed and
     * leaves imei null, so the next call retries.
     */
    public String getImei() {
        if (this.imei == null) {
            if (this.context != null) {
                if (this.telephonyManager == null) {
                    this.telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
                }
                if (this.telephonyManager != null) {
                    try {
                        this.imei = this.telephonyManager.getDeviceId();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return this.imei != null ? this.imei : "";
    }

    /**
     * Same caching and retry rule as getImei.
     */
    public String getImsi() {
        if (this.imsi == null) {
            if (this.context != null) {
                if (this.telephonyManager == null) {
                    this.telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
                }
                if (this.telephonyManager != null) {
                    try {
                        this.imsi = this.telephonyManager.getSubscriberId();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return this.imsi != null ? this.imsi : "";
    }

    /**
     * Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff. The value stays null and is
     * retried while no connection info is available.
     */
    public String getDeviceMac() {
        if (this.deviceMac == null) {
            if (this.context != null) {
                if (this.wifiManager == null) {
                    this.wifiManager = (WifiManager) this.context.getSystemService("wifi");
                }
                if (!(this.wifiManager == null || this.wifiManager.getConnectionInfo() == null)) {
                    this.deviceMac = this.wifiManager.getConnectionInfo().getMacAddress();
                    if (!(this.deviceMac == null || this.deviceMac.length() <= 0)) {
                        this.deviceMac = this.deviceMac.replace(":", "");
                    }
                }
            }
        }
        return this.deviceMac != null ? this.deviceMac : "";
    }

    /**
     * Integer.MAX_VALUE marks "not read yet". The network type is read once and then kept.
     */
    public int getRadioType() {
        if (this.radioType == Integer.MAX_VALUE) {
            this.radioType = this.telephonyManager.getNetworkType();
        }
        return this.radioType;
    }

    public String getSourceName() {
        if (this.sourceName == null) {
            if (this.context != null) {
                this.sourceName = this.context.getPackageName();
            }
        }
        return this.sourceName != null ? this.sourceName : "";
    }

    /**
     * Checks only the permissions requested in the manifest (4096 is
     * PackageManager.GET_PERMISSIONS), not whether they were granted. A missing package or an
     * empty request list gives false.
     */
    private static boolean getPermission(Context ctx) {
        PackageManager packageMgr = ctx.getPackageManager();
        try {
            PackageInfo packInfo = packageMgr.getPackageInfo(ctx.getPackageName(), 4096);
            String[] inputs = packInfo.requestedPermissions;
            for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
                if (!hasString(inputs, Constants.PERMISSIONS[i])) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private static boolean hasString(String[] inputs, String str) {
        if (inputs == null || str == null) {
            return false;
        }
        for (int i = 0; i < inputs.length; i++) {
            if (inputs[i].equals(str)) {
                return true;
            }
        }
        return false;
    }

    public Context getCtx() {
        return this.context;
    }

    /**
     * A null ctx counts as mock. Otherwise true only when the mock_location setting is not "0" and
     * another installed app requests ACCESS_MOCK_LOCATION. 128 is PackageManager.GET_META_DATA.
     */
    public static boolean isMockGps(Context ctx) {
        if (ctx == null) {
            return true;
        }
        boolean usePermision = false;
        try {
            String mockSetting = Settings.Secure.getString(ctx.getContentResolver(), "mock_location");
            if (mockSetting != null && !mockSetting.equals("0")) {
                PackageManager pm = ctx.getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(128);
                String selfPackage = ctx.getPackageName();
                Iterator<ApplicationInfo> it = packages.iterator();
                while (it.hasNext()) {
                    ApplicationInfo info = it.next();
                    // Stop scanning after the first matching app.
                    if (usePermision) {
                        break;
                    }
                    // Packages that cannot be read are skipped.
                    try {
                        String[] permissions = pm.getPackageInfo(info.packageName, 4096).requestedPermissions;
                        if (permissions != null) {
                            for (String permission : permissions) {
                                if (permission.equals("android.permission.ACCESS_MOCK_LOCATION")) {
                                    // another app is allowed to provide mock locations
                                    if (!info.packageName.equals(selfPackage)) {
                                        usePermision = true;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
                return usePermision;
            }
        } catch (SecurityException e) {
        }
        return usePermision;
    }

    /**
     * Looked up by reflection so platforms without isFromMockProvider report false instead of
     * failing. A null loc or any error also gives false.
     */
    public static boolean isMock(Location loc) {
        boolean isMock = false;
        if (loc == null) {
            return false;
        }
        try {
            Method method = Location.class.getMethod("isFromMockProvider", (Class[]) null);
            if (method != null) {
                isMock = ((Boolean) method.invoke(loc, (Object[]) null)).booleanValue();
            }
        } catch (Exception e) {
            return false;
        }
        return isMock;
    }

}
