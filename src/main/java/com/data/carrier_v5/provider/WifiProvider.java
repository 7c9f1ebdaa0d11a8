/*
 * Collects nearby Wi-Fi access points and keeps them fresh with a self-repeating scan loop. A
 * broadcast receiver copies each scan result list into lastScanResults under mLock and stamps its
 * arrival time. Unless CollectConfig.IS_FLP_SWITCH is set, start() triggers the first scan and
 * each result broadcast posts another scan 3 seconds later, until stop() removes the receiver and
 * the pending callback. getProviderData() turns the stored results into a reused WifiData,
 * strongest first and capped at 40, while collectWifi() decides whether a location fix deserves a
 * Wi-Fi record.
 */
package com.data.carrier_v5.provider;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.WifiData;
import com.data.carrier_v5.commons.configuration.CollectConfig;
import com.data.carrier_v5.internal.CollectorStrategy;
import com.data.carrier_v5.utils.Constants;
import com.data.carrier_v5.utils.Reflect;
import com.data.carrier_v5.utils.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiProvider extends AbstractProvider {
    private final static String TAG = "WifiProvider";

    private WifiManager wifiManager;
    private WifiReceiver innerWifiReceiver;
    private List<ScanResult> lastScanResults;
    private Map<Integer, ScanResult> mSrHp;   //wifi 排序 容器
    private List<Map.Entry<Integer, ScanResult>> mSrHpList;    //wifi 排序 容器

    /**
     * Static, so it is shared by every instance: start() does nothing while it is set, and only
     * stop() clears it.
     */
    protected static volatile boolean isStart = false;

    private static final int WIFI_VALID_TIME = 3500;// 如果wifi更新时间大于该值，wifi不能使用
    private static final int WIFI_VALID_TIME_HIGH_SPEED = 2 * 1000;// 如果wifi更新时间大于该值，wifi不能使用
    private static final int MAX_SCAN_WIFIS = 40;
    /**
     * Static lock guarding lastScanResults, the two sort containers, mLastBSSIDLists,
     * mLastLocation and the scan handler across all instances.
     */
    private static Object mLock = new Object();
    /**
     * Read once and used to decide whether ScanResult.timestamp can be used for freshness (API
     * level above 17).
     */
    private static int currentVersion = Build.VERSION.SDK_INT;
    private Runnable mWifiScanRunnable = null;
    private Handler mWifiScanHandler = null;
    /**
     * Wall-clock milliseconds of the last result broadcast; it stays 0 until the first one, so
     * freshness checks fail before any scan has arrived.
     */
    private long wifiResultsTime;// wifi 更新时间
    /**
     * BSSIDs and location saved by the last collectWifi() call that returned true, used as the
     * baseline for the next comparison.
     */
    private List<String> mLastBSSIDLists;
    private Location mLastLocation;

    /**
     * These containers are reused: each call clears and refills the same instance, so a caller's
     * earlier result is overwritten by the next call.
     */
    private WifiData mWifiData;
    private WifiData mWifiDataSkip;
    private List<ScanResult> mSkipResult;

    public WifiProvider(Context context) {
        super(context);

        wifiManager = null;
        innerWifiReceiver = null;
        lastScanResults = new ArrayList<ScanResult>();
        mSrHp = new HashMap<Integer, ScanResult>();
        mSrHpList = new ArrayList<Map.Entry<Integer, ScanResult>>();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiResultsTime = 0;
        mLastBSSIDLists = new ArrayList<String>();
        mWifiData = new WifiData();
        mWifiDataSkip = new WifiData();
        mSkipResult = null;
    }

    @Override
    public void start() {
        if (isStart) {
            return;
        }

        synchronized (mLock) {
            lastScanResults.clear();
        }

        // Tears down any leftover receiver and pending rescan first, so a restart never registers
        // a second receiver or queues a second loop.
        if (null != innerWifiReceiver) {
            unregisterWifiScanResultReceiver(innerWifiReceiver);
            innerWifiReceiver = null;
        }

        if (null != mWifiScanHandler) {
            mWifiScanHandler.removeCallbacks(mWifiScanRunnable);
            mWifiScanHandler = null;
        }

        innerWifiReceiver = new WifiReceiver();
        registerWifiScanResultReceiver(innerWifiReceiver);
        // With the FLP switch on, no scan is started here; results then come only from scans other
        // code triggers.
        if (!CollectConfig.IS_FLP_SWITCH) {
            scanWifi();
        }

        isStart = true;
    }

    @Override
    public void stop() {

        synchronized (mLock) {
            lastScanResults.clear();
        }

        if (null != innerWifiReceiver) {
            unregisterWifiScanResultReceiver(innerWifiReceiver);
            innerWifiReceiver = null;
        }

        if (null != mWifiScanHandler) {
            mWifiScanHandler.removeCallbacks(mWifiScanRunnable);
            mWifiScanHandler = null;
        }

        // Dropping the runnable makes the next broadcast after a restart build a fresh one.
        mWifiScanRunnable = null;
        isStart = false;
    }


    /**
     * 获取wifi设备信息
     * @return WifiData
     */
    @SuppressLint("NewApi")
    @Override
    public BaseData getProviderData() {
        // Returns null when neither the radio nor scan-always mode is on, so callers must handle a
        // missing result.
        if (!isWifiEnabled()) {
            return null;
        }

        synchronized (mLock) {
            mWifiData.clear();

            // Every scanned network is in the sorted list once. At most 40 entries are copied,
            // strongest level first.
            setWifiOrder(lastScanResults);
            if (null != mSrHpList && mSrHpList.size() > 0) {
                int size = mSrHpList.size();
                ScanResult wifi;
                for (int i = 0; i < size && mWifiData.vWifi.size() < MAX_SCAN_WIFIS; i++) {
                    wifi = mSrHpList.get(i).getValue();
                    WifiData.WifiInfo wi = mWifiData.new WifiInfo();
                    if (null != wifi) {
                        // A BSSID such as "aa:bb:cc:dd:ee:ff" becomes the 12 characters
                        // "aabbccddeeff"; the copy is cut to whichever of the source and target
                        // arrays is shorter, so it never overruns.
                        String tap = wifi.BSSID.replace(":", "");
                        byte[] bssid = tap.getBytes();
                        System.arraycopy(bssid, 0, wi.addr, 0, Tools.smaller(bssid.length, wi.addr.length));
                        wi.signalStrength = (short) wifi.level;
                        byte[] ssid = wifi.SSID.getBytes();
                        System.arraycopy(ssid, 0, wi.sid, 0, Tools.smaller(ssid.length, wi.sid.length));
                        if (currentVersion > 17) {
                            // ScanResult.timestamp is in microseconds since boot, so both terms
                            // are whole seconds; e.g. now 1000 s and timestamp 997,500,000 µs (997
                            // s) gives 1000 - 997 + 1 = 4.
                            wi.wifiFreshness = (short) ((SystemClock.elapsedRealtimeNanos() / (1000 * 1000 * 1000))
                                    - (wifi.timestamp / (1000 * 1000)) + 1);
                            // Guards against a scan stamped after the current second would
                            // otherwise allow, keeping freshness at 0 or above.
                            if (wi.wifiFreshness < 0) {
                                wi.wifiFreshness = 0;
                            }
                        } else {
                            wi.wifiFreshness = 0;
                        }
                        wi.wifiFrequency = (short) wifi.frequency;
                        mWifiData.vWifi.add(wi);
                    }
                }
            }
        }

        // At most 40 entries are added, so the count always fits in a byte.
        mWifiData.wifiNum = (byte) mWifiData.vWifi.size();
        return mWifiData;
    }

    @SuppressLint("NewApi")
    public BaseData getProviderDataBySkip() {
        if (!isWifiEnabled()) {
            return null;
        }

        mWifiDataSkip.clear();

        // Starting a scan is asynchronous: the list read below is what the manager already holds,
        // and this scan's results arrive later through the receiver.
        scanWifi();
        if (System.currentTimeMillis() - wifiResultsTime < 3) {
            List<ScanResult> list = mSkipResult;
        } else {
            WifiData.WifiInfo wi;
            ScanResult wifi;
            List<ScanResult> list = null;
            if (null != wifiManager) {
                // Unlike getProviderData(), every result is copied in the manager's order, with no
                // sorting and no 40-entry cap.
                list = wifiManager.getScanResults();
                if (null != list && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        wi = mWifiDataSkip.new WifiInfo();
                        wifi = list.get(i);
                        String tap = wifi.BSSID.replace(":", "");

                        byte[] bssid = tap.getBytes();
                        System.arraycopy(bssid, 0, wi.addr, 0, Tools.smaller(bssid.length, wi.addr.length));
                        wi.signalStrength = (short) wifi.level;
                        byte[] ssid = wifi.SSID.getBytes();
                        System.arraycopy(ssid, 0, wi.sid, 0, Tools.smaller(ssid.length, wi.sid.length));
                        if (currentVersion > 17) {
                            wi.wifiFreshness = (short) ((SystemClock.elapsedRealtimeNanos() / (1000 * 1000 * 1000))
                                    - (wifi.timestamp / (1000 * 1000)) + 1);
                            if (wi.wifiFreshness < 0) {
                                wi.wifiFreshness = 0;
                            }

                        } else {
                            wi.wifiFreshness = 0;
                        }
                        wi.wifiFrequency = (short) wifi.frequency;
                        mWifiDataSkip.vWifi.add(wi);
                    }
                }
            }
        }

        mWifiDataSkip.wifiNum = (byte) mWifiDataSkip.vWifi.size();
        return mWifiDataSkip;
    }

    @Override
    public boolean collectWifi(Location location) {
        boolean ret = false;

        // Nothing is collected unless Wi-Fi is usable and the stored results are recent enough for
        // the current speed.
        if (isLastWifiEnabled(location)) {
            synchronized (mLock) {
                List<ScanResult> srs = lastScanResults;
                // The first call after construction always collects, even with an empty result
                // list, and sets the baseline.
                if (null == mLastLocation) {
                    ret = true;
                } else if (null != srs && srs.size() > 0) {
                    // Moving farther than the configured minimum distance from the last collected
                    // fix is enough on its own to collect again.
                    ret = location.distanceTo(mLastLocation) > CollectorStrategy.getInstance(mContext).minDistatnceWifi;
                    if (!ret) {
                        // Standing still or moving little still collects when the visible networks
                        // changed enough compared with the baseline BSSIDs.
                        if (!isSameRate(srs, mLastBSSIDLists, Constants.WIFI_SAME_RATE_REQ)) {
                            ret = true;
                        }
                    }
                }

                // On success the baseline is replaced with the current BSSIDs and this location,
                // so the next call compares against this point.
                if (ret) {
                    mLastBSSIDLists.clear();
                    for (int i = 0, size = srs.size(); i < size; i++) {
                        mLastBSSIDLists.add(srs.get(i).BSSID);
                    }
                    mLastLocation = location;
                }
            }
        }

        return ret;
    }

    private boolean isLastWifiEnabled(Location location) {
        if (!isWifiEnabled()) {
            return false;
        }

        synchronized (mLock) {
            // Location speed is in metres per second, so 10 m/s (36 km/h) separates the two
            // freshness windows.
            float speed = location.getSpeed();
            return isFresh_wifi(speed);
        }
    }

    /**
     * Measures overlap as matched BSSIDs against the combined size of both lists; returns false if
     * either list is null.
     */
    private static boolean isSameRate(List<ScanResult> srs, List<String> mLastBSSIDLists, float bit) {
        if (null == srs || null == mLastBSSIDLists)
            return false;

        if (null != srs && null != mLastBSSIDLists) {
            int srsSize = srs.size();
            int ldSize = mLastBSSIDLists.size();
            float count = srsSize + ldSize;
            // Two empty lists count as the same; exactly one empty list counts as different.
            if (srsSize == 0 && ldSize == 0) {
                return true;
            }

            if (srsSize == 0 || ldSize == 0) {
                return false;
            }

            int hopeNum = 0;
            int i, j;
            String wLevel;
            // Each current BSSID is counted at most once, because the inner search stops at its
            // first match; null BSSIDs never match.
            for (i = 0; i < srsSize; i++) {
                wLevel = srs.get(i).BSSID;
                if (null == wLevel) {
                    continue;
                }
                for (j = 0; j < ldSize; j++) {
                    if (wLevel.equals(mLastBSSIDLists.get(j))) {
                        hopeNum++;
                        break;
                    }
                }
            }

            // Doubling the matches compares them with the average list size; e.g. 10 current, 8
            // previous and 6 shared give 12 >= 18 * bit, which holds for a ratio of 0.5 (12 >= 9)
            // but not for 0.7 (12.6).
            return ((float) hopeNum * 2.0f) >= (count * bit);
        }

        return false;
    }

    private void scanWifi() {
        if (wifiManager == null) {
            return;
        }

        try {
            // Scanning is gated by a global flag, and any exception from starting a scan is
            // swallowed so callers never see it.
            if (Constants.WIFI_SCAN_FLAG) {
                startScanActive(wifiManager);
            }
        } catch (Exception e) {
        }
    }

    private void registerWifiScanResultReceiver(BroadcastReceiver wifiReceiver) {
        if (wifiReceiver == null || mContext == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        // Only scan-result broadcasts reach the receiver; they are what drive the rescan loop.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiScanResultReceiver(BroadcastReceiver wifiReceiver) {
        if (wifiReceiver == null || mContext == null) {
            return;
        }

        try {
            // Unregistering a receiver that is not registered throws, which is ignored so stop()
            // and start() can run in any order.
            mContext.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
        }
    }

    private void setWifiOrder(List<ScanResult> resultList) {
        if (null == resultList || resultList.size() < 1) {
            mSrHpList.clear();
            return;
        }

        synchronized (mLock) {
            mSrHp.clear();
            mSrHpList.clear();

            for (int i = 0; i < resultList.size(); i++) {
                ScanResult re = resultList.get(i);
                // A null SSID is replaced on the shared ScanResult itself, so the later
                // SSID.getBytes() in getProviderData() gets a value.
                if (null == re.SSID) {
                    re.SSID = "null";
                }

                // The results are keyed by their position in the scan, so networks with the same
                // level are all kept.
                mSrHp.put(i, re);
            }

            // The entries are copied into a list because a HashMap has no order that can be sorted
            // in place.
            mSrHpList.addAll(mSrHp.entrySet());
            Collections.sort(mSrHpList, new Comparator<Map.Entry<Integer, ScanResult>>() {
                @Override
                public int compare(Map.Entry<Integer, ScanResult> o1, Map.Entry<Integer, ScanResult> o2) {
                    // Higher level first: levels are negative dBm, so -40 sorts ahead of -70.
                    return (o2.getValue().level - o1.getValue().level);
                }
            });
        }
    }

    private void startScanActive(WifiManager wifiManager) {
        if (null == wifiManager) {
            return;
        }

        if (!wifiManager.isWifiEnabled()) {
            return;
        }

        try {
            // Tries the hidden active-scan method through reflection and falls back to the public
            // startScan() if the reflective call throws.
            Reflect.invokeMethod(wifiManager, "startScanActive");
        } catch (Exception e) {
            wifiManager.startScan();
        }
    }

    private boolean isFresh_wifi(float speed) {
        if (speed >= 10.0F) {
            // E.g. at 15 m/s results older than 2000 ms are rejected, while at 5 m/s they are
            // accepted up to 3500 ms.
            if ((System.currentTimeMillis() - wifiResultsTime) < WIFI_VALID_TIME_HIGH_SPEED) {
                return true;
            } else {
                return false;
            }
        } else {
            if ((System.currentTimeMillis() - wifiResultsTime) < WIFI_VALID_TIME) {
                return true;
            }
            return false;
        }

    }

    private boolean isWifiEnabled() {
        // Scan-always mode counts as enabled, because scan results can arrive while the Wi-Fi
        // radio itself is off.
        return (null != wifiManager) && ((wifiManager.isWifiEnabled()) || isScanAlwaysAvailable(wifiManager));
    }

    private static boolean isScanAlwaysAvailable(Object object) {
        try {
            // Looked up through reflection; any failure, including the method not existing on this
            // platform level, yields false.
            Method methodBoxed = WifiManager.class.getDeclaredMethod("isScanAlwaysAvailable", new Class[0]);
            if (methodBoxed != null) {
                Boolean res = (Boolean) methodBoxed.invoke(object, new Object[0]);
                return res;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Receives scan-result broadcasts, stores the results and schedules the next scan, keeping the
     * loop going.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (null == context || null == intent) {
                    return;
                }

                if (null == wifiManager || null == lastScanResults) {
                    return;
                }

                if (null == intent.getAction())
                    return;

                String action = intent.getAction();
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    List<ScanResult> tmpResultsWifi = wifiManager.getScanResults();
                    // Holds the list from a second call to getScanResults(), written outside the
                    // lock.
                    mSkipResult = wifiManager.getScanResults();
                    synchronized (mLock) {
                        lastScanResults.clear();
                        // The time is stamped even when the scan found nothing, so an empty result
                        // still counts as fresh.
                        wifiResultsTime = System.currentTimeMillis();
                        if (null != tmpResultsWifi && tmpResultsWifi.size() > 0) {
                            ScanResult wifi;
                            for (int i = 0; i < tmpResultsWifi.size(); i++) {
                                wifi = tmpResultsWifi.get(i);
                                lastScanResults.add(wifi);
                            }
                        }
                    }


                    if (!CollectConfig.IS_FLP_SWITCH) {
                        if (mWifiScanHandler != null) {
                            synchronized (mLock) {
                                // Any pending rescan is removed first so only one delayed scan is
                                // ever queued.
                                mWifiScanHandler.removeCallbacks(mWifiScanRunnable);
                            }
                        }
                        if (mWifiScanRunnable == null) {
                            mWifiScanRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (Constants.WIFI_SCAN_FLAG) {
                                            if (wifiManager != null) {
                                                startScanActive(wifiManager);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            };
                        }
                        synchronized (mLock) {
                            if (mWifiScanHandler == null) {
                                // The handler is created on the thread running onReceive, which
                                // for a receiver registered without a handler is the main thread.
                                mWifiScanHandler = new Handler();
                            }
                            // Starts the next scan after 3 seconds; its results come back here and
                            // repeat the cycle until stop() removes the callback.
                            mWifiScanHandler.postDelayed(mWifiScanRunnable, 3000);
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
