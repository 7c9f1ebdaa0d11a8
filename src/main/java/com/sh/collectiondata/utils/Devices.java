/*
 * Produces a device identifier string, preferring the Wi‑Fi MAC address and falling back to the
 * Android ID. getMacAddress tries the WifiManager connection info first, then the wlan0 network
 * interface, then the wlan0 address file under /sys. It moves on when a source gives null, empty
 * or the fixed placeholder address. Any exception thrown along the way is caught in getMacAddress,
 * which then returns the Android ID.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.autonavi.paipai.common.ConApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Devices {


    //兼容Android 6.0 的获取Mac地址
    private final static String MARSHMALLOW_MAC_ADDRESS = "02:00:00:00:00:00";
    private final static String FILE_ADDRESS_MAC = "/sys/class/net/wlan0/address";

    /**
     * Tries each source in turn and returns the first usable one. The result can still be null if
     * the final Android ID lookup yields nothing.
     */
    public static String getMacAddress() {
        String address = null;
        //尝试通过WifiManager获取
        try {
            WifiManager wifiMan = (WifiManager) ConApplication.getContext().getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            // Without a WifiManager the connection info step is skipped and the interface and file
            // sources are tried directly.
            if (wifiMan == null) {
                //尝试通过网卡接口获取
                address = getAdressMacByInterface();
                if (address != null
                        && !TextUtils.isEmpty(address)
                        && !MARSHMALLOW_MAC_ADDRESS.equals(address)) {
                    return address;
                }
                //尝试通过读取文件获取
                address = getAddressMacByFile();
                if (address != null
                        && !TextUtils.isEmpty(address)
                        && !MARSHMALLOW_MAC_ADDRESS.equals(address)) {
                    return address;
                }
                return returnValueForMacAddress();
            }
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                address = wifiInfo.getMacAddress();
            }
            else
            {
                // A missing WifiInfo is mapped to an empty string so the check below rejects it
                // and moves on to the other sources.
                address = "";
            }
            if (address != null
                    && !TextUtils.isEmpty(address)
                    && !MARSHMALLOW_MAC_ADDRESS.equals(address)) {
                return address;
            } else {
                //尝试通过网卡接口获取
                address = getAdressMacByInterface();
                if (address != null
                        && !TextUtils.isEmpty(address)
                        && !MARSHMALLOW_MAC_ADDRESS.equals(address)) {
                    return address;
                }
                //尝试通过读取文件获取
                address = getAddressMacByFile();
                if (address != null
                        && !TextUtils.isEmpty(address)
                        && !MARSHMALLOW_MAC_ADDRESS.equals(address)) {
                    return address;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the WifiManager branch found nothing usable, or after any exception in the
        // sources above.
        return returnValueForMacAddress();
    }

    /**
     * Scans all interfaces for one named wlan0, ignoring case, and formats its hardware address.
     * It returns null when there is no such interface, when it has no hardware address, or on any
     * exception.
     */
    public static String getAdressMacByInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon. A negative byte
                        // is formatted as unsigned, so -1 gives "FF:".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        // Drops the trailing colon, so six bytes give 17 characters, for example
                        // "0A:1B:2C:3D:4E:5F".
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    return res1.toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw file contents as read, with no trimming.
     */
    private static String getAddressMacByFile() throws Exception {
        File fl = new File(FILE_ADDRESS_MAC);
        FileInputStream fin = new FileInputStream(fl);
        String ret = crunchifyGetStringFromStream(fin);
        fin.close();
        return ret;
    }

    /**
     * Reads the whole stream as UTF‑8 in 2048‑char chunks into a string and closes the stream in
     * the finally block even if reading fails. A null stream gives null.
     */
    private static String crunchifyGetStringFromStream(InputStream crunchifyStream) throws IOException {
        if (crunchifyStream != null) {
            Writer crunchifyWriter = new StringWriter();
            char[] crunchifyBuffer = new char[2048];
            try {
                Reader crunchifyReader = new BufferedReader(
                        new InputStreamReader(crunchifyStream, "UTF-8"));
                int counter;
                while ((counter = crunchifyReader.read(crunchifyBuffer)) != -1) {
                    crunchifyWriter.write(crunchifyBuffer, 0, counter);
                }
            } finally {
                crunchifyStream.close();
            }
            return crunchifyWriter.toString();
        } else {
            return null;
        }

    }

    /**
     * Last fallback, used whenever no usable MAC address was found.
     */
    public static String returnValueForMacAddress() {
        // Get the Android ID
        return Settings.System.getString(ConApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
