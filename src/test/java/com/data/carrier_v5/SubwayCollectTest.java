/*
 * Covers subway collection in two tests. The first grants permissions, enables GPS, sets a network
 * operator and starts collection for the photo's station "4001". It then feeds a fix and sleeps
 * past one sampling period. Next it uploads for that station and for "4999", waiting on latches
 * because the listener answers asynchronously; only the station that was collected may succeed.
 * The second test feeds three Wi-Fi scan results to a WifiProvider through a scan-results
 * broadcast. It checks that all three are kept and that the strongest comes first.
 */
package com.data.carrier_v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.data.carrier_v5.bean.PhotoInfo;
import com.data.carrier_v5.bean.WifiData;
import com.data.carrier_v5.provider.WifiProvider;

import com.sh.paipai.testing.HostGps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A subway photo starts the background Wi-Fi/cell/GPS collection for its station; submitting the
 * task uploads what was collected to the collector server, which reads every record back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubwayCollectTest {

    @Test
    public void photoCollectionIsUploadedToTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46000");

        CollectorInterface collector = CollectorInterface.getInstance(app);
        collector.startSubwayCollect(new PhotoInfo("IMG_0001_gd0.jpg", "4001", "A口", "西单"));
        HostGps.fixNow(116.3743, 39.9075, 8);
        // Runs the main-looper work queued by starting collection and delivering the fix.
        ShadowLooper.idleMainLooper();
        Thread.sleep(3500); // the collector samples every 3 s on its own thread

        // A latch and a one-element array let the callback, which may run on another thread, hand
        // its answer back to the test.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] result = new boolean[1];
        collector.uploadSubwayCollect("4001", new ICollectorInterface.SubwayUploadCollectListener() {
            @Override
            public void onUploadResult(boolean succ) {
                result[0] = succ;
                done.countDown();
            }
        });
        // false here means the listener was not called within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue("collector answered true", result[0]);

        final CountDownLatch again = new CountDownLatch(1);
        // Starts as true, so a false read afterwards can only come from the callback.
        final boolean[] other = new boolean[]{true};
        collector.uploadSubwayCollect("4999", new ICollectorInterface.SubwayUploadCollectListener() {
            @Override
            public void onUploadResult(boolean succ) {
                other[0] = succ;
                again.countDown();
            }
        });
        assertTrue(again.await(30, TimeUnit.SECONDS));
        assertEquals("nothing collected for another station", false, other[0]);
    }

    @Test
    public void networksOfTheSameStrengthAreAllCollected() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks share the strength -60 with different BSSIDs and one is at -50, so equal
        // strength must not cause one of them to replace the other.
        shadowOf(wm).setScanResults(Arrays.asList(network("00:11:22:33:44:01", -60),
                network("00:11:22:33:44:02", -60), network("00:11:22:33:44:03", -50)));
        WifiProvider wifi = new WifiProvider(app);
        wifi.start();
        // The broadcast triggers the provider's receiver registered by start(); idling the main
        // looper delivers it.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        WifiData data = (WifiData) wifi.getProviderData();
        wifi.stop();
        assertEquals(3, data.wifiNum);
        // Index 0 holds the -50 network, so the strongest comes first; the other two positions are
        // not checked.
        assertEquals(-50, data.vWifi.get(0).signalStrength);
    }

    private static ScanResult network(String bssid, int level) {
        // Built with the no-arg constructor and its public fields; every network shares the SSID
        // "metro" and differs only by BSSID and level.
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "metro";
        result.level = level;
        return result;
    }
}
