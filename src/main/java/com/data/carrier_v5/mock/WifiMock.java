/*
 * Singleton that rewrites the BSSIDs of Wi-Fi scan results in place, alternating between altered
 * and untouched calls.
 */
package com.data.carrier_v5.mock;

import android.net.wifi.ScanResult;
import android.os.Handler;

import java.io.File;
import java.util.List;

public class WifiMock {

  private final String TAG = "WifiMock";

  private static WifiMock mWifiMock;

  private static Object mLock = new Object();

  private boolean changeWifiFlg = true;

  private volatile File[] mFiles = null;

  Handler mHandler = null;

  private WifiMock() {

    mFiles = MockReadData.getMockFiles();
    if (null != mFiles && mFiles.length > 0) {


      return;
    }
  }


  public static WifiMock getInstance() {

    if (null == mWifiMock) {

      synchronized (mLock) {

        if (null == mWifiMock) {
          mWifiMock = new WifiMock();
        }

      }
    }


    return mWifiMock;

  }



  // every other call, replaces the last two characters of each BSSID with "01"
  public List<ScanResult> getScanResults(List<ScanResult> results) {

    for (ScanResult scanResult : results) {



      if (changeWifiFlg) {

        // Example: "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc:dd:ee:01"; a BSSID shorter than two
        // characters throws.
        scanResult.BSSID = scanResult.BSSID.substring(0, scanResult.BSSID.length() - 2) + "01";
      }

    }

    // Flips once per call, even for an empty list; it starts true, so the first call alters.
    changeWifiFlg = !changeWifiFlg;
    return results;
  }

}
